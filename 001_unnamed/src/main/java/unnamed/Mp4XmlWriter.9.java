package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mp4XmlWriter
{
	// Descriptor tag constants
	final private static short MP4DecConfigDescrTag = 4; // Decoder configuration descriptor
	final private static short MP4DecSpecificDescrTag = 5; // Decoder-specific information descriptor
	final private static short MP4SLConfigDescrTag = 6; // SL (synchronization layer) configuration descriptor
	final private static short MP4IPIPtrDescrTag = 9; // IPI (intellectual property identifier) pointer
	final private static short MP4IPMPPtrDescrTag = 10; // IPMP (intellectual property management and protection) pointer
	final private static short MP4RegistrationDescrTag = 12; // Registration descriptor

	// Stream type constants
	private static final short MP4_OBJECT_DESCRIPTOR_STREAM_TYPE = 0x01; // Object description
	private static final short MP4_CLOCK_REFERENCE_STREAM_TYPE = 0x02; // Clock reference
	private static final short MP4_SCENE_DESCRIPTION_STREAM_TYPE = 0x03; // BIFS (Binary Format for Scenes)
	private static final short MP4_VISUAL_STREAM_TYPE = 0x04; // Video/MPEG-4 visual
	private static final short MP4_AUDIO_STREAM_TYPE = 0x05; // Audio streams
	private static final short MP4_MPEG7_STREAM_TYPE = 0x06; // MPEG-7 metadata
	private static final short MP4_IPMP_STREAM_TYPE = 0x07; // Intellectual property management and protection. 
	private static final short MP4_OCI_STREAM_TYPE = 0x08; // Object content information

	/** Hexadecimal digit characters for conversion */
	public static final String hexDigits[] = {
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"A", "B", "C", "D", "E", "F"
	};
	
	private MovieBox mov;
	private boolean debug = false;
	private Document doc;
	private final boolean DEBUG = false;
	private boolean useStrictParsing = false;

	/**
	 * Parses an elementary stream descriptor from the byte buffer and appends it as XML.
	 * @param data The byte buffer to read from
	 * @param length The size of the descriptor
	 * @param offset The starting position to read from
	 * @param root The XML element to append the elementary stream descriptor to
	 * @return 0 on success, 1 if the descriptor is invalid or not supported
	 */
	private int parseES_Descr(byte [] data, int length, int offset, Element root) 
	{
		Element child = doc.createElement("ES_Descr");
		root.appendChild(child);
		child.setAttribute("size", String.valueOf(length));
		int len = length;

		int flags = 0;
		int URL_len = 0;
		int dependsOn_ES_ID = 0;
		int OCR_ES_ID = 0;
		boolean invalidDescr = false;

		int audioObjectType = 0;
        boolean mono_mixdown = false;
        int num_front_channel_elements = 0;
        int num_side_channel_elements = 0;
        int num_back_channel_elements = 0;
        int num_lfe_channel_elements = 0;
        int num_assoc_data_elements = 0;
        int num_valid_cc_elements = 0;

		int objectTypeIndication = -1;
		int streamType = -1;
		int tag = -1;

		if (length > 2) {
			int ES_ID = readUnsignedByte(data, offset); offset++;len--;
			ES_ID = (ES_ID << 8) + readUnsignedByte(data, offset); offset++;len--;
			child.setAttribute("ES_ID", String.valueOf(ES_ID));
		}
		if (len > 1) {
			int flagsByte = readUnsignedByte(data, offset); offset++; len--;
			// the top three bits hold the flags, the low five bits the stream priority
			flags = flagsByte >> 5;
			child.setAttribute("priority", String.valueOf(flagsByte - (flags << 5)));
		}
		if ((flags & 0x04) != 0 && len > 2) {
			dependsOn_ES_ID = readUnsignedByte(data, offset); offset++; len--;
			dependsOn_ES_ID = (dependsOn_ES_ID << 8) + readUnsignedByte(data, offset); offset++; len--;
			child.setAttribute("dependsOn_ES_ID", String.valueOf(dependsOn_ES_ID));
		}
		if ((flags & 0x02) != 0 && len > 1) {
			URL_len = readUnsignedByte(data, offset); offset++;
			len--;
			if (URL_len > len) {
				System.out.println("Invalid URL string, size=" + URL_len);
				URL_len = len;
				invalidDescr = true;
			} // if 
			if (URL_len > 0) {
				String URL = new String(data, offset, URL_len);
				offset += URL_len;
				len -= URL_len;
				child.setAttribute("URL", URL);
			} // if 
		}
		if ((flags & 0x01) != 0) {
			child.setAttribute("OCRstreamFlag", "true");
			OCR_ES_ID = readUnsignedByte(data, offset); offset++; len--;
			OCR_ES_ID = (OCR_ES_ID << 8) + readUnsignedByte(data, offset); offset++; len--;
			child.setAttribute("OCR_ES_ID", String.valueOf(OCR_ES_ID));
		} // if 

		int tagLen;
		int sizeLen;
		Element branch;
		while (len > 1) {
			tag = readUnsignedByte(data, offset); offset++; len--;
			sizeLen = 0;
			tagLen = readUnsignedByte(data, offset); offset++; len--;
			while ((tagLen & 0x80) != 0) {
				sizeLen = (sizeLen + (tagLen &0x7f)) << 7;
				tagLen = readUnsignedByte(data, offset); offset++; len--;
			} // while 
			sizeLen += tagLen;
			if (sizeLen > len) {
				System.out.println("Invalid descriptor, tag=" + tag + ", size=" + sizeLen);
				sizeLen = len;
				invalidDescr = true;
			} // if 
			
			len -= sizeLen;

			switch (tag) {
				case MP4DecConfigDescrTag:
					branch = doc.createElement("DecoderConfigDescriptor");
					child.appendChild(branch);
					branch.setAttribute("size", String.valueOf(sizeLen));
					objectTypeIndication = -1;
					if (sizeLen > 0) {
						objectTypeIndication = readUnsignedByte(data, offset); offset++; sizeLen--;
					}
					branch.setAttribute("objectType", String.valueOf(objectTypeIndication));
					streamType = -1;
					if (sizeLen > 0) {
						streamType = readUnsignedByte(data, offset); offset++; sizeLen--;
					}
					if ((streamType & 0x2) != 0) {
						branch.setAttribute("upStream", "true");
					}
					streamType >>= 2;
					branch.setAttribute("streamType", String.valueOf(streamType));
					int bufSize = -1;
					if (sizeLen >= 3) {
						bufSize = readUnsignedByte(data, offset); offset++;
						bufSize = (bufSize << 8) + readUnsignedByte(data, offset); offset++;
						bufSize = (bufSize << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 3;
					} // if 
					branch.setAttribute("bufferSize", String.valueOf(bufSize));
					int maxBitrate = -1;
					if (sizeLen >= 4) {
						maxBitrate = readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						maxBitrate = (maxBitrate << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 4;
					}
					branch.setAttribute("maxBitrate", String.valueOf(maxBitrate));
					int avgBitrate = -1;
					if (sizeLen >= 4) {
						avgBitrate = readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						avgBitrate = (avgBitrate << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 4;
					}
					branch.setAttribute("avgBitrate", String.valueOf(avgBitrate));

					while (sizeLen > 1) {
						tag = readUnsignedByte(data, offset);
						if (tag == MP4SLConfigDescrTag) {
							break;
						} // if 
						offset++;sizeLen--;
						
						int infoSize = 0;
						tagLen = readUnsignedByte(data, offset); offset++; sizeLen--;
						while ((tagLen & 0x80) != 0) {
							infoSize = (infoSize + (tagLen &0x7f)) << 7;
							tagLen = readUnsignedByte(data, offset); offset++; sizeLen--;
						} // while 
						infoSize += tagLen;
						if (infoSize > sizeLen) {
							System.out.println("Invalid decoder specific info, size=" + infoSize);
							infoSize = sizeLen;
							invalidDescr = true;
						} // if 
						
						sizeLen -= infoSize;
						
						if (tag == MP4DecSpecificDescrTag) {
							switch (streamType) {
								case MP4_OBJECT_DESCRIPTOR_STREAM_TYPE:
								case MP4_CLOCK_REFERENCE_STREAM_TYPE:
								case MP4_MPEG7_STREAM_TYPE:
								case MP4_IPMP_STREAM_TYPE:
								case MP4_OCI_STREAM_TYPE: {
									Element child3 = doc.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								case MP4_SCENE_DESCRIPTION_STREAM_TYPE: {
									Element child3 = doc.createElement("BIFS_DecoderConfig");
									branch.appendChild(child3);
									int temp;
									int len1;
									if (objectTypeIndication == 2) {
										len1 = readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										if ((len1 & 0x800000) != 0) {
											child3.setAttribute("use3DMeshCoding", "true");
										}
										if ((len1 & 0x400000) != 0) {
											child3.setAttribute("usePredictiveMFField", "true");
										}
										int protoIdBits = (len1 >> 7) & 0x1F;
										child3.setAttribute("protoIdBits", String.valueOf(protoIdBits));
										temp = (len1 >> 17) & 0x1F;
										child3.setAttribute("nodeIdBits", String.valueOf(temp));
										temp = (len1 >> 12) & 0x1F;
										child3.setAttribute("routeIdBits", String.valueOf(temp));
										temp = (len1 >> 4) & 0x7;
										len1 &= 0xF;
									} // if 
									else {
										len1 = readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										temp = (len1 >> 11) & 0x1F;
										child3.setAttribute("nodeIdBits", String.valueOf(temp));
										temp = (len1 >> 6) & 0x1F;
										child3.setAttribute("routeIdBits", String.valueOf(temp));
										temp = (len1 >> 3) & 0x7;
										len1 &= 0x7;
									} // else
									if ((temp & 0x4) != 0) {
										child3.setAttribute("commandStream", "true");
										if ((temp & 0x2) != 0) {
											child3.setAttribute("pixelMetric", "true");
										} // if 
										else {
											child3.setAttribute("pixelMetric", "false");
										} // else 
										if ((temp & 0x1) != 0) {
											temp = (len1 << 8) + readUnsignedByte(data, offset); offset++;
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											int pixelWidth = 0;
											if (useStrictParsing) {
												pixelWidth = (temp >> 4) & 0xFFFF;
												temp &= 0xF;
											}
											else {
												pixelWidth = (temp >> 3) & 0xFFFF;
												temp &= 0x7;
											}

											child3.setAttribute("pixelWidth", String.valueOf(pixelWidth));
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
											int pixelHeight = 0;
											if (useStrictParsing) {
												pixelHeight = (temp >> 4) & 0xFFFF;
											}
											else {
												pixelHeight = (temp >> 3) & 0xFFFF;
											}
											child3.setAttribute("pixelHeight", String.valueOf(pixelHeight));
										} // if 
										continue;
									} // if 
									child3.setAttribute("commandStream", "false");
									System.out.println("    BIFs Anim stream not yet implemented.");
									return 1;
								}
								case MP4_VISUAL_STREAM_TYPE: {
									if (objectTypeIndication == 0x6C) {
										// JPEG
										Element child3 = doc.createElement("JPEG_DecoderConfig");
										child3.setAttribute("size", String.valueOf(infoSize));
										int len1 = 0;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										len1 = (len1 << 8) + readUnsignedByte(data, offset); offset++;
										int Xdensity = 0;
										Xdensity = (Xdensity << 8) + readUnsignedByte(data, offset); offset++;
										Xdensity = (Xdensity << 8) + readUnsignedByte(data, offset); offset++;
										int Ydensity = 0;
										Ydensity = (Ydensity << 8) + readUnsignedByte(data, offset); offset++;
										Ydensity = (Ydensity << 8) + readUnsignedByte(data, offset); offset++;
										int num_comp = readUnsignedByte(data, offset); offset++;
										if (num_comp == 1 || num_comp == 3) {
											child3.setAttribute("headerLength", String.valueOf(len1));
											child3.setAttribute("Xdensity", String.valueOf(Xdensity));
											child3.setAttribute("Ydensity", String.valueOf(Ydensity));
											child3.setAttribute("numComponents", String.valueOf(num_comp));
										} // if 
										else {
											byte config [] = new byte [7];
											config[0] = (byte) ((len1 >> 8) & 0xFF);
											config[1] = (byte) (len1 & 0xFF);
											config[2] = (byte) ((Xdensity >> 8) & 0xFF);
											config[3] = (byte) (Xdensity & 0xFF);
											config[4] = (byte) ((Ydensity >> 8) & 0xFF);
											config[5] = (byte) (Ydensity & 0xFF);
											config[6] = (byte) (num_comp & 0xFF);
											child3.setAttribute("config", new String(config));
										} // else 
										branch.appendChild(child3);
										continue;
									} // if 
									if (objectTypeIndication == 0x6D) {
										continue;
									} // if 
									if (objectTypeIndication == 0x20) {
										// MPEG-4 visual 
										int [] data2 = new int [infoSize];
										int idx2 = 0;
										int offset2 = 0;
										int len1 = 0;
										while (infoSize > 0) {
											data2[idx2] = readUnsignedByte(data, offset); offset++;
											infoSize--; idx2++;
										} // while 
										len1 = idx2;
										Element visualChild = doc.createElement("VisualConfig");
										Element objectChild = doc.createElement("VisualObject");
										Element videoChild = doc.createElement("VideoObject");
										boolean visObjectFound = false;
										String dataString;
										while (offset2 < len1) {
											boolean startCode = offset2 + 3 < len1 && data2[offset2] == 0 && data2[offset2 + 1] == 0 && data2[offset2 + 2] == 1;
											if (startCode && offset2 + 4 < len1 && data2[offset2 + 3] == 0xB0) {
												visObjectFound = true;
												visualChild.setAttribute("size", String.valueOf(len1 - offset2));
												visualChild.setAttribute("profile_and_level_indication", String.valueOf(data2[offset2 + 4]));
												offset2 += 5;
												branch.appendChild(visualChild);
												continue;
											} // if 
											if (startCode && data2[offset2 + 3] == 0xB5) {
												offset2 += 4;
												int endPos = Math.min(offset2 + 3, len1);
												while (endPos < len1) {
													if (data2[endPos - 2] == 0 && data2[endPos - 1] == 0 && data2[endPos] == 1) {
														endPos -= 2;
														break;
													} // if 
													endPos++;
												} // while 
												dataString = "";
												while (offset2 < endPos) {
													dataString += "" + data2[offset2];
													offset2++;
													if (offset2 < endPos) {
														dataString += " ";
													} // if 
												} // while 
												objectChild.setAttribute("data", dataString);
												visualChild.appendChild(objectChild);
												continue;
											} // if 
											if (startCode && data2[offset2 + 3] == 0xB1) {
												offset2 += 4;
												continue;
											} // if 
											if (startCode && (data2[offset2 + 3] & 0xE0) == 0) {
												if (visObjectFound) {
													objectChild.appendChild(videoChild);
												} // if 
												else {
													visualChild.appendChild(videoChild);
													branch.appendChild(visualChild);
												} // else 
												
												offset2 += 4;
												continue;
											} // if 

											if (startCode && data2[offset2 + 3] == 0x20) {
												offset2 += 4;
												int endPos = len1;
												if (visObjectFound) {
													if (data2[endPos - 4] == 0 && data2[endPos - 3] == 0 && data2[endPos - 2] == 1 &&  data2[endPos - 1] == 0xB1) {
														endPos -= 4;
													}
												} // if 
												dataString = "";
												while (offset2 < endPos) {
													dataString += "" + data2[offset2];
													offset2++;
													if (offset2 < endPos) {
														dataString += " ";
													} // if 
												} // while 
												videoChild.setAttribute("data", dataString);
												continue;
											} // if 

											Element child3 = doc.createElement("DecoderSpecificInfo");
											child3.setAttribute("size", String.valueOf(len1 - offset2));
											dataString = "";
											while (offset2 < len1) {
												dataString += "" + data2[offset2];
												offset2++;
												if (offset2 < len1) {
													dataString += " ";
												} // if 
											} // while 
											child3.setAttribute("data", dataString);
											branch.appendChild(child3);
										} //while 
										continue;
									} // if 
									Element child3 = doc.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								case MP4_AUDIO_STREAM_TYPE: {
									if (objectTypeIndication == 0x40) {
										// AAC
										Element aacConfigChild = doc.createElement("AudioConfig");
										branch.appendChild(aacConfigChild);
										aacConfigChild.setAttribute("size", String.valueOf(infoSize));
										BitBuffer bs = new BitBuffer(data, offset);
										offset += infoSize;
										audioObjectType = bs.readBits(5);
										aacConfigChild.setAttribute("AudioObjectType", String.valueOf(audioObjectType));

										int samplingFrequency = bs.readBits(4);
										if ((samplingFrequency & 0xF) == 0xF) {
											samplingFrequency = bs.readBits(24);
											aacConfigChild.setAttribute("samplingFrequency", String.valueOf(samplingFrequency));
										} // if 
										else {
											aacConfigChild.setAttribute("samplingFrequencyIndex", String.valueOf(samplingFrequency));
										} // else 

										int channelConfig = bs.readBits(4);
										aacConfigChild.setAttribute("channelConfiguration", String.valueOf(channelConfig));
										
										boolean frame_length_flag = bs.readBit();
										aacConfigChild.setAttribute("frame_length_flag", String.valueOf(frame_length_flag));
										
										boolean depends_on_core_coder = bs.readBit();
										aacConfigChild.setAttribute("depends_on_core_coder", String.valueOf(depends_on_core_coder));
										if (depends_on_core_coder) {
											int delay = bs.readBits(4);
											aacConfigChild.setAttribute("delay", String.valueOf(delay));
										} // if 
										
										boolean extension_flag = bs.readBit();
										aacConfigChild.setAttribute("extension_flag", String.valueOf(extension_flag));
										if (channelConfig == 0 && infoSize > 2) {
											int temp;
											Element child5 = doc.createElement("ProgramConfig");
											aacConfigChild.appendChild(child5);
											int instance_tag = bs.readBits(4);
											child5.setAttribute("instance", String.valueOf(instance_tag));
											int object_type = bs.readBits(2);
											child5.setAttribute("profile", String.valueOf(object_type));
											int sampling_index = bs.readBits(4);
											child5.setAttribute("sampling_frequency_index", String.valueOf(sampling_index));
											num_front_channel_elements = bs.readBits(4);
											num_side_channel_elements = bs.readBits(4);
											num_back_channel_elements = bs.readBits(4);
											num_lfe_channel_elements = bs.readBits(2);
											num_assoc_data_elements = bs.readBits(3);
											num_valid_cc_elements = bs.readBits(4);
											mono_mixdown = bs.readBit();
											child5.setAttribute("mono_mixdown", String.valueOf(mono_mixdown));
											if (mono_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("mono_mixdown_element", String.valueOf(temp));
											} // if 
											boolean stereo_mixdown = bs.readBit();
											child5.setAttribute("stereo_mixdown", String.valueOf(stereo_mixdown));
											if (stereo_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("stereo_mixdown_element", String.valueOf(temp));
											} // if 
											boolean matrix_mixdown = bs.readBit();
											child5.setAttribute("matrix_mixdown", String.valueOf(matrix_mixdown));
											if (matrix_mixdown) {
												temp = bs.readBits(4);
												child5.setAttribute("matrix_mixdown_idx", String.valueOf(temp));
												boolean pseudo_surround_enable = bs.readBit();
												child5.setAttribute("pseudo_surround_enable", String.valueOf(pseudo_surround_enable));
											} // if 
											
											String dataString, dataString2;
											dataString2 = dataString = "";
											if (num_front_channel_elements > 0) {
												child5.setAttribute("num_front_channel_elements", String.valueOf(num_front_channel_elements));
												for (int i = 0; i < num_front_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else 
												} // for 
												child5.setAttribute("front_element_is_cpe", dataString);
												child5.setAttribute("front_element_tags", dataString2);
											} // if 
											dataString2 = dataString = "";
											if (num_side_channel_elements > 0) {
												child5.setAttribute("num_side_channel_elements", String.valueOf(num_side_channel_elements));
												for (int i = 0; i < num_side_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else 
												} // for 
												child5.setAttribute("side_element_is_cpe", dataString);
												child5.setAttribute("side_element_tags", dataString2);
											} // if 
											dataString2 = dataString = "";
											if (num_back_channel_elements > 0) {
												child5.setAttribute("num_back_channel_elements", String.valueOf(num_back_channel_elements));
												for (int i = 0; i < num_back_channel_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("back_element_is_cpe", dataString);
												child5.setAttribute("back_element_tags", dataString2);
											} // if 
											dataString2 = "";
											if (num_lfe_channel_elements > 0) {
												child5.setAttribute("num_lfe_channel_elements", String.valueOf(num_lfe_channel_elements));
												for (int i = 0; i < num_lfe_channel_elements; i++) {
													temp = bs.readBits(4);
													if (i == 0) {
														dataString2 += "" + temp;
													} // if 
													else {
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("lfe_element_tags", dataString2);
											} // if 
											dataString2 = "";
											if (num_assoc_data_elements > 0) {
												child5.setAttribute("num_assoc_data_elements", String.valueOf(num_assoc_data_elements));
												for (int i = 0; i < num_assoc_data_elements; i++) {
													temp = bs.readBits(4);
													if (i == 0) {
														dataString2 += "" + temp;
													} // if 
													else {
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("assoc_data_tags", dataString2);
											} // if 
											
											dataString2 = dataString = "";
											if (num_valid_cc_elements > 0) {
												child5.setAttribute("num_valid_cc_elements", String.valueOf(num_valid_cc_elements));
												for (int i = 0; i < num_valid_cc_elements; i++) {
													boolean bit1 = bs.readBit();
													temp = bs.readBits(4);
													if (i == 0) {
														dataString += "" + bit1;
														dataString2 += "" + temp;
													} // if 
													else {
														dataString += " " + bit1;
														dataString2 += " " + temp;
													} // else
												} // for 
												child5.setAttribute("cc_is_ind_sw", dataString);
												child5.setAttribute("cc_channel_tags", dataString2);
											} // if 
											
											bs.byteAlign();
											temp = bs.readBits(8);
											if (temp > 0) {
												String comment = bs.readString(temp);
												child5.setAttribute("comment", comment);
											} // if 
										} // if (no channel frequency conf)
										continue;
									}
									Element child3 = doc.createElement("DecoderSpecificInfo");
									branch.appendChild(child3);
									child3.setAttribute("size", String.valueOf(infoSize));
									String dataString = "";
									int iteration = 0;
									while (infoSize > 0) {
										int readInt = readUnsignedByte(data, offset); offset++;
										infoSize--;
										if (iteration != 0) {
											dataString += " ";
										} // if 
										dataString += readInt;
										iteration++;
									} // while 
									child3.setAttribute("data", dataString);
									continue;
								}
								default:
									return 1;
							} // switch 
						} // if 

						offset += infoSize;
					} // while 
					break;
				case MP4SLConfigDescrTag:
					branch = doc.createElement("SLConfigDescriptor");
					int predefined = readUnsignedByte(data, offset); offset++; sizeLen--;
					branch.setAttribute("predefined", String.valueOf(predefined));
					child.appendChild(branch);
					break;
				case MP4IPIPtrDescrTag:
					continue;
				case MP4IPMPPtrDescrTag:
					return 1;
				case MP4RegistrationDescrTag:
					return 1;
				case 67:
					return 1;
				case 80:
					Element child1 = doc.createElement("AdvSyncDescriptor");
					child.appendChild(child1);
					child1.setAttribute("size", String.valueOf(sizeLen));
					int startConnectionId = readUnsignedByte(data, offset); offset++;
					startConnectionId = (startConnectionId << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 2;
					child1.setAttribute("startConnectionId", String.valueOf(startConnectionId));
					int endConnectionId = readUnsignedByte(data, offset); offset++;
					endConnectionId = (endConnectionId << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 2;
					child1.setAttribute("endConnectionId", String.valueOf(endConnectionId));
					int minDuration = readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					minDuration = (minDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("minDuration", String.valueOf(minDuration));
					int maxDuration = readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					maxDuration = (maxDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("maxDuration", String.valueOf(maxDuration));
					int optDuration = readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					optDuration = (optDuration << 8) + readUnsignedByte(data, offset); offset++;
					sizeLen -= 4;
					child1.setAttribute("optDuration", String.valueOf(optDuration));
					int temp = 0;
					if (startConnectionId != 0) {
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 2;
						child1.setAttribute("numStartConnectionIdConnectors", String.valueOf(temp));
					} // if 
					if (endConnectionId != 0) {
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						sizeLen -= 2;
						child1.setAttribute("numEndConnectionIdConnectors", String.valueOf(temp));
						temp = readUnsignedByte(data, offset); offset++;
						temp = (temp << 8) + readUnsignedByte(data, offset); offset++;
						child1.setAttribute("endSyncPriority", String.valueOf(temp));
					} // if 
					break;
				default:
					return 1;
			} //switch 
		} //while 
		return invalidDescr ? 1 : 0;
	}

}
