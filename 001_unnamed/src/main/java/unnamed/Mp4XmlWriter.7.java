package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds DOM elements that describe a movie's boxes and copies each track's media data into its
 * own file.
 */
public class Mp4XmlWriter
{
	/**
	 * Upper-case hex digits indexed by a 4-bit value, used to spell characters in element names.
	 */
	public static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D",
			"E", "F" };

	private Document document;
	private Document outputDocument;

	private Movie movie;
	private String outputDir = null;
	private String baseName = null;

	/**
	 * Adds a tref element only when the box holds more than its 8-byte header. It gets one child
	 * per present reference list, in the order hint, dpnd, mpod, ipir, sync, cdsc. Track IDs are
	 * space-separated, and a list with no IDs still gets its element, just without a trackID
	 * attribute. Always returns 0.
	 */
	private int appendTrackReferences(TrackReferenceBox trackRef, Element node)
	{
		int retStatus = 0;

		if (trackRef != null && trackRef.getSize() > 8)
		{
			Node trackRefNode = document.createElement("tref");
			node.appendChild(trackRefNode);

			// hint
			if (trackRef.hasHint())
			{
				TrackIdList list = trackRef.getHint();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("hint");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// dpnd
			if (trackRef.hasDpnd())
			{
				TrackIdList list = trackRef.getDpnd();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("dpnd");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// mpod
			if (trackRef.hasMpod())
			{
				TrackIdList list = trackRef.getMpod();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("mpod");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// ipir
			if (trackRef.hasIpir())
			{
				TrackIdList list = trackRef.getIpir();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("ipir");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// sync
			if (trackRef.hasSync())
			{
				TrackIdList list = trackRef.getSync();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("sync");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}

			// content description ('cdsc')
			if (trackRef.hasCdsc())
			{
				TrackIdList list = trackRef.getCdsc();
				if (list != null && list.getSize() > 8)
				{
					Element element = document.createElement("cdsc");
					trackRefNode.appendChild(element);

					String str = "";
					int nTrackIDs = list.getTrackIdCount();
					if (nTrackIDs > 0)
					{
						for (int i = 0; i < nTrackIDs; i++)
						{
							if (i > 0)
								str += " ";
							str += "" + list.getTrackId(i);
						}
						element.setAttribute("trackID", str);
					}
				}
			}
		}

		return retStatus;
	}

	private int appendUserData(UserDataBox userData, Element parentNode)
	{
		int retStatus = 0;

		if (userData != null && userData.getSize() > 8)
		{
			Element udtaNode = document.createElement("udta");
			parentNode.appendChild(udtaNode);

			int nCprt = userData.getCopyrightCount();
			for (int i = 0; i < nCprt && retStatus == 0; i++)
				retStatus = writeCprt(userData.getCopyright(i), udtaNode);

			if (retStatus == 0 && userData.getHintInfo() != null)
			{
				HintInfoBox hintInfo = userData.getHintInfo();
				if (hintInfo.hasMaxr())
				{
					Node node = document.createElement("hinf");
					udtaNode.appendChild(node);

					Element maxrNode = document.createElement("maxr");
					node.appendChild(maxrNode);

					maxrNode.setAttribute("maxr1", String.valueOf(hintInfo.getMaxr1()));
					maxrNode.setAttribute("maxr2", String.valueOf(hintInfo.getMaxr2()));
				}

				if (hintInfo.getHintText() != null)
				{
					Element hntiNode = document.createElement("hnti");
					udtaNode.appendChild(hntiNode);

					String hnti = hintInfo.getHintText();
					hntiNode.setAttribute("hintInfo", hnti);
					// hintSize counts the Java chars of the text, not encoded bytes.
					hntiNode.setAttribute("hintSize", String.valueOf(hnti.length()));
				}
			}

			if (retStatus == 0 && userData.getTkid() != null)
			{
				Element tkidNode = document.createElement("TKID");
				udtaNode.appendChild(tkidNode);

				String tkid = userData.getTkid();
				tkidNode.setAttribute("name", tkid);
			}

			if (retStatus == 0 && userData.getVersion() != null)
			{
				Element versNode = document.createElement("VERS");
				udtaNode.appendChild(versNode);

				String vers = userData.getVersion();
				versNode.setAttribute("name", vers);
			}

			if (retStatus == 0 && userData.getUuidCount() > 0)
			{
				for (int i = 0; i < userData.getUuidCount(); i++)
				{
					UuidBox uBox = userData.getUuid(i);
					if (uBox != null)
					{
						Element uuidNode = null;
						String uuidID = null;

						uuidID = uBox.getUuidId();
						if (uuidID != null)
							try
							{
								// createElement throws a DOMException when the UUID text is not a
								// valid XML name. The fallback spells each character as two hex
								// digits.
								uuidNode = document.createElement("uuid." + uuidID);
							} catch (Exception e)
							{
								// not a valid element name, use the hex form of the characters
								String name = "uuid.";
								int nCharacters = uuidID.length();
								for (int k = 0; k < nCharacters; k++)
								{
									char ch = uuidID.charAt(k);
									// Only the low 8 bits of each char are used. Example: '{'
									// (0x7B) becomes "7B".
									int highByte = (ch >> 4) & 0xf;
									int lowByte = (ch & 0xf);
									name += hexDigits[highByte];
									name += hexDigits[lowByte];
								}
								uuidNode = document.createElement(name);
							}
						else
							uuidNode = document.createElement("uuid");

						udtaNode.appendChild(uuidNode);

						if ("AssemblyToolInfo".equals(uuidID))
						{
							// assembly tool info
							if (uBox.getInfoType() != null)
							{
								String infoType = uBox.getInfoType();
								uuidNode.setAttribute("infoType", infoType);
							}

							String nodeID = String.valueOf(uBox.getNodeId());
							uuidNode.setAttribute("nodeId", nodeID);

							String message = uBox.getMessage();
							uuidNode.setAttribute("message", message);

							String extraData = String.valueOf(uBox.hasExtraData());
							uuidNode.setAttribute("extraData", extraData);

							// if there is extra data attach it
							if (uBox.hasExtraData())
							{
								String extraDataType = String.valueOf(uBox.getExtraDataType());
								uuidNode.setAttribute("extraDataType", extraDataType);
								if (uBox.getExtraDataType() == 1)
								{
									String connID = String.valueOf(uBox.getConnId0());
									uuidNode.setAttribute("connId0", connID);

									connID = String.valueOf(uBox.getConnId1());
									uuidNode.setAttribute("connId1", connID);

									String flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime0", flexTime);

									flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime1", flexTime);

									flexTime = String.valueOf(uBox.getFlexTime());
									uuidNode.setAttribute("flexTime2", flexTime);
								}
							}
						}
					}
				}
			}
		}

		return retStatus;
	}

	/**
	 * Writes one track's media data to outputDir as baseName_mdatNumber plus an extension chosen
	 * from trackIndex and the first chunk's bytes. It also adds a mediaFile element with one chunk
	 * child per chunk offset. Returns 0 on success, or 1 after printing an error.
	 */
	private int writeMediaFile2(MediaData mediaData, int currentTrack, int trackIndex, int mdatNumber, int ftypOffset,
			Element root)
	{

		int retStatus = 0;

		int n = 0;
		int m = 0;

		long t = 0;

		Track track = movie.tracks[currentTrack];
		int trackID = track.header.trackId;

		// Precondition: the track has at least one chunk offset, because the first chunk's data is
		// probed to pick the file extension.
		int dataOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[0];
		dataOffset -= (ftypOffset + 8);

		if (mediaData != null && mediaData.getSize() > 8)
		{
			String name = null;
			String ext = ".vide";

			int firstByte = 0;
			int secondByte = 0;
			int thirdByte = 0;
			int fourthByte = 0;

			if (mediaData.data != null)
			{
				// The probe needs four bytes at dataOffset. Otherwise all four stay 0, and the
				// extension is decided by trackIndex alone or stays ".vide".
				if (dataOffset >= 0 && dataOffset < mediaData.data.length - 3)
				{
					firstByte = mediaData.data[dataOffset];
					secondByte = mediaData.data[dataOffset + 1];
					thirdByte = mediaData.data[dataOffset + 2];
					fourthByte = mediaData.data[dataOffset + 3];
				}
			}
			else
			{
				// determine media data file extension
				File mdatFile = mediaData.getFile();
				FileInputStream mdatIn = null;
				long inPosition = mediaData.getOffset();
				inPosition += 8; // move past box header

				try
				{
					mdatIn = new FileInputStream(mdatFile);
					if (mdatIn != null)
					{
						if (inPosition > 0)
						{
							inPosition += mdatIn.skip(inPosition);
							inPosition += mdatIn.skip(dataOffset);
						}

						// Bytes are kept sign-extended, so the comparisons below must cast
						// constants above 0x7F to byte. An end-of-file -1 from read() stays -1.
						firstByte = (byte) mdatIn.read();
						secondByte = (byte) mdatIn.read();
						thirdByte = (byte) mdatIn.read();
						fourthByte = (byte) mdatIn.read();
						mdatIn.close();
						mdatIn = null;
					}
				} catch (IOException e)
				{
					System.out.print("IO exception [" + e.getMessage() + "] ");
					System.out.print("reading media data file [" + mdatFile.getName() + "]");
					return 1;
				} // end read of first four bytes
			}

			// trackIndex is matched against MPEG-4 object type indications
			if (trackIndex == 32)
			{
				if (firstByte == 0 && secondByte == 0 && thirdByte == (byte) 0x80 && fourthByte == 2)
					ext = ".263";
				else
					ext = ".m4v";
			}
			else if (trackIndex == 108)
				ext = ".jpg";
			else if (trackIndex == 109)
				ext = ".png";
			else if (mediaData.getSize() > 12)
			{
				// The leading bytes of the first chunk pick the extension. The ".png" test skips
				// the first byte and compares only the next three.
				if (firstByte == (byte) 0xff && secondByte == (byte) 0xd8 && thirdByte == (byte) 0xff
						&& fourthByte == (byte) 0xe0)
				{
					ext = ".jpg";
				}
				else if (secondByte == (byte) 0x50 && thirdByte == (byte) 0x4e && fourthByte == (byte) 0x47)
				{
					ext = ".png";
				}
				else if (firstByte == (byte) 0x47 && secondByte == (byte) 0x49 && thirdByte == (byte) 0x46
						&& fourthByte == (byte) 0x38)
				{
					ext = ".gif";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == (byte) 0x80 && fourthByte == 2)
				{
					ext = ".263";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == 1 && fourthByte == (byte) 0xb6)
				{
					ext = ".m4v";
				}
				else if (firstByte == 0 && secondByte == 0 && thirdByte == 1 && fourthByte == (byte) 0xb3)
				{
					ext = ".m4v";
				}
			}

			// Example: baseName "clip", mdatNumber 2 and ".m4v" give "clip_2.m4v".
			name = baseName + "_" + mdatNumber;
			name += ext;

			Element ele = document.createElement("mediaFile");
			root.appendChild(ele);

			ele.setAttribute("trackID", String.valueOf(trackID));
			ele.setAttribute("name", name);

			File mdatFile = mediaData.getFile();
			if (mediaData.data != null || mdatFile != null)
			{
				FileOutputStream out = null;
				FileInputStream mdatIn = null;

				try
				{
					// outputDir is prepended as it is, so it must end with a path separator.
					out = new FileOutputStream(outputDir + name);
				} catch (IOException e)
				{
					System.out.print("File open exception [" + e.getMessage() + "] ");
					System.out.println("for output video file [" + name + "]");
					out = null;
					return 1;
				} // end open of video output file

				try
				{
					mdatIn = new FileInputStream(mdatFile);
				} catch (IOException e)
				{
					System.out.print("IO exception [" + e.getMessage() + "] ");
					System.out.print("opening media data file [" + mdatFile.getName() + "]");
					return 1;
				} // end open of input media data file

				long inPosition = mediaData.getOffset();
				inPosition += 8; // move past box header

				long maxInPosition = inPosition + mediaData.getDataSize();

				if (ext.equals(".m4v"))
				{
					DecoderConfig decoderConfig = null;
					if (track != null && track.media != null && track.media.mediaInfo != null
							&& track.media.mediaInfo.sampleTable != null
							&& track.media.mediaInfo.sampleTable.sampleDescription != null)
					{
						decoderConfig = track.media.mediaInfo.sampleTable.sampleDescription;
					}

					byte[] esDecoderConfig = null;
					// Precondition: entries has at least one element; only entry 0 is used.
					if (decoderConfig != null && decoderConfig.entries[0] != null)
					{
						esDecoderConfig = decoderConfig.entries[0].getDecoderConfig();
					}

					String streamType = "";
					if (decoderConfig != null && decoderConfig.entries[0] != null
							&& decoderConfig.entries[0].getFormat() != null)
					{
						FourCharCode streamTypeCode = decoderConfig.entries[0].getFormat();
						streamType += streamTypeCode.chars[0];
						streamType += streamTypeCode.chars[1];
						streamType += streamTypeCode.chars[2];
						streamType += streamTypeCode.chars[3];
					}

					// An "MPG4" entry gets the fixed preamble, then the decoder config without its
					// first 4 bytes, then the postscript. Other formats go through the descriptor
					// parse below.
					if (streamType.equals("MPG4"))
					{
						try
						{
							// put on the preamble for the decoder config
							// data
							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb0);
							out.write(1); // profile and level

							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb5); // object class
							out.write(9); // visual object type

							out.write(0);
							out.write(0);
							out.write(1);
							out.write(1); // video object layer

							if (esDecoderConfig != null && esDecoderConfig.length >= 4)
								out.write(esDecoderConfig, 4, esDecoderConfig.length - 4);

							// put on the postscript for the decoder config
							// data
							out.write(0);
							out.write(0);
							out.write(1);
							out.write(0xb1);
						} catch (IOException e)
						{
							System.out.print("IO exception for output file [");
							System.out.print(name + "]: ");
							System.out.println(e.getMessage());
							return 1;
						} // end fix stream for mpeg4
					}
					else
					{
						if (esDecoderConfig != null)
						{
							int byteOffset = 0;

							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte esDescrTag = esDecoderConfig[byteOffset];
							byte lengthByte = 0;
							int nExtended = 0;

							// calc the length of the object descriptor
							nExtended = 1;
							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							// A length byte with its high bit set reads as negative in Java and
							// means another length byte follows. The loop stops on the first byte
							// whose high bit is clear, and each step is bounds-checked.
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							}
							// byteOffset now sits on the last length byte; adding 3 lands on the
							// byte whose top bits are tested below as flags.
							byteOffset += nExtended;
							// point to next tag
							byteOffset += 3;

							// look at decoder config descriptor
							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decConfigDescrTag = esDecoderConfig[byteOffset];

							// Only the first set flag, checked in the order 0x80, 0x40, 0x20, is
							// honored. Each branch steps past this byte plus the bytes that its
							// flag adds.
							if ((decConfigDescrTag & 0xe0) == 0)
							{
								byteOffset += 1;
							}
							else if ((decConfigDescrTag & 0x80) != 0)
							{ // streamDependenceFlag
								byteOffset += 1;
								byteOffset += 2;
							}
							else if ((decConfigDescrTag & 0x40) != 0)
							{ // URL_Flag
								byteOffset += 1;
								byteOffset += decConfigDescrTag;
							}
							else if ((decConfigDescrTag & 0x20) != 0)
							{ // OCRstreamFlag
								byteOffset += 1;
								byteOffset += 2;
							}
							else
							{
								byteOffset += 1;
							}

							// calc the length of the decoder config
							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decSpecificInfoTag = esDecoderConfig[byteOffset];

							nExtended = 1;
							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							}

							byteOffset += nExtended;

							// point to next tag
							byteOffset += 14;

							if (isOutside(esDecoderConfig, byteOffset))
								return invalidDecoderConfig(name);
							byte decSpecificTag2 = esDecoderConfig[byteOffset];

							nExtended = 1;

							if (isOutside(esDecoderConfig, byteOffset + nExtended))
								return invalidDecoderConfig(name);
							lengthByte = esDecoderConfig[byteOffset + nExtended];
							while (lengthByte < 0)
							{
								nExtended += 1;
								if (isOutside(esDecoderConfig, byteOffset + nExtended))
									return invalidDecoderConfig(name);
								lengthByte = esDecoderConfig[byteOffset + nExtended];
							} // end get extend length

							// Only the last length byte is kept, so configLengthByte is in 0..127.
							int configLengthByte = lengthByte;

							byteOffset += nExtended;
							// Moves from the last length byte to the first payload byte of the
							// config.
							byteOffset += 1;

							// Guarantees that the four-byte reads at both the start and the end of
							// the config stay inside the array.
							if (byteOffset + 4 > esDecoderConfig.length
									|| byteOffset + configLengthByte > esDecoderConfig.length
									|| byteOffset + configLengthByte - 4 < 0)
								return invalidDecoderConfig(name);

							// look at first bytes to see if we add a prefix
							int firstWord = 0;
							int nextByte = esDecoderConfig[byteOffset];
							nextByte &= 0xff;
							firstWord = nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 1];
							nextByte &= 0xff;
							firstWord += nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 2];
							nextByte &= 0xff;
							firstWord += nextByte;
							firstWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + 3];
							nextByte &= 0xff;
							firstWord += nextByte;

							boolean addFront = true;
							// 432 is 0x000001B0, the same four bytes that open the preamble, so a
							// config that already begins with them gets no second preamble.
							if (firstWord == 432)
							{
								addFront = false;
							}

							// look at last bytes to see if we add a suffix
							int lastWord = 0;
							nextByte = esDecoderConfig[byteOffset + configLengthByte - 4];
							nextByte &= 0xff;
							lastWord = nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 3];
							nextByte &= 0xff;
							lastWord += nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 2];
							nextByte &= 0xff;
							lastWord += nextByte;
							lastWord <<= 8;

							nextByte = esDecoderConfig[byteOffset + configLengthByte - 1];
							nextByte &= 0xff;
							lastWord += nextByte;

							boolean addEnd = true;
							// 433 is 0x000001B1, the four bytes of the postscript, so a config
							// that already ends with them does not get it appended again.
							if (lastWord == 433)
							{
								addEnd = false;
							}

							try
							{
								if (addFront)
								{
									// put on the preamble for the decoder
									// config data
									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb0); // profile
									out.write(1); // and level

									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb5); // object class
									out.write(9); // visual object type
								}

								out.write(esDecoderConfig, byteOffset, configLengthByte);

								if (addEnd)
								{
									// put on the postscript for the decoder
									// config data
									out.write(0);
									out.write(0);
									out.write(1);
									out.write(0xb1);
								}
							} catch (IOException e)
							{
								System.out.print("IO exception for output file [");
								System.out.print(name + "]: ");
								System.out.println(e.getMessage());
								return 1;
							} // end fix mp4v stream to add config data
						}
					}
				}

				n = track.media.mediaInfo.sampleTable.chunkOffsets.entryCount;
				m = track.media.mediaInfo.sampleTable.sampleToChunk.entryCount;

				// walk the sample-to-chunk entries alongside the chunk offsets
				int entryIdx = 0;
				int lastChunk = 0;
				int chunkSampleCount = 0;
				int firstSample = 0;
				int firstChunk = m > 0 ? track.media.mediaInfo.sampleTable.sampleToChunk.entries[0].firstChunk : 0;
				int fsz = 0;

				// For each chunk
				for (int chunkIdx = 0; chunkIdx < n; chunkIdx++)
				{

					int chunkOffset = track.media.mediaInfo.sampleTable.chunkOffsets.offsets[chunkIdx];
					// Converts the absolute chunk offset into an offset within the media data
					// payload, taken to start at ftypOffset + 8.
					chunkOffset -= (ftypOffset + 8);

					// Entry firstChunk values are made relative to the first entry's firstChunk,
					// which turns them into 0-based chunk indexes. Example: entries (firstChunk 1,
					// 3 samples) and (firstChunk 4, 2 samples) with n = 6 give chunks 0-2 three
					// samples each. At chunk 3, lastChunk becomes 4 - 1 = 3, so chunks 3-5 get two
					// samples each. After the last entry, lastChunk is set to n, so the final
					// count holds to the end.
					if (chunkIdx == lastChunk && entryIdx < m)
					{
						// Set the chunkSampleCount for this
						// chunk.
						chunkSampleCount = track.media.mediaInfo.sampleTable.sampleToChunk.entries[entryIdx].samplesPerChunk;

						// Find the chunk where the next entry starts.
						if (++entryIdx < m)
							lastChunk = track.media.mediaInfo.sampleTable.sampleToChunk.entries[entryIdx].firstChunk
									- firstChunk;
						else
							lastChunk = n;
					}

					int sampleSize = 0;

					// Process the samples in this chunk.
					fsz = track.media.mediaInfo.sampleTable.sampleSizes.sampleSize;
					// A shared sample size below 1 means each sample's size comes from the sizes
					// array, indexed by firstSample across all chunks.
					if (fsz < 1) // Sample sizes differ, add them up.
					{
						// Rejects a chunk whose samples would run past the end of the sizes array,
						// before any summing.
						if (chunkSampleCount > 0 && (firstSample < 0
								|| chunkSampleCount > track.media.mediaInfo.sampleTable.sampleSizes.sizes.length
										- firstSample))
						{
							System.out.println("invalid sample table for output file [" + name + "]");
							return 1;
						}
						for (int samplesProcessed = 0; samplesProcessed < chunkSampleCount; samplesProcessed++)
						{

							sampleSize = sampleSize
									+ (int) track.media.mediaInfo.sampleTable.sampleSizes.sizes[firstSample
											+ samplesProcessed];
						}
					}
					else
					{ // All samples have the same size.
						sampleSize = (int) fsz * chunkSampleCount;
					}

					Element chunkElement = document.createElement("chunk");
					ele.appendChild(chunkElement);

					// These attributes record the values before the clamping below, so the XML can
					// show an offset or size that the copy does not use.
					chunkElement.setAttribute("offset", String.valueOf(chunkOffset));
					chunkElement.setAttribute("size", String.valueOf(sampleSize));

					// Keeps the copy inside the payload, which holds getSize() - 8 bytes after the
					// box header. Example: with getSize() 1008, an offset of 900 and a size of
					// 200, the size is trimmed to 100. An offset past 1000 is pinned to the end
					// with size 0.
					if (chunkOffset < 0)
						chunkOffset = 0;
					if (chunkOffset > mediaData.getSize() - 8)
					{
						chunkOffset = mediaData.getSize() - 8;
						sampleSize = 0;
					}
					else if (chunkOffset + sampleSize > mediaData.getSize() - 8)
					{
						sampleSize = mediaData.getSize() - chunkOffset - 8;
					} // end validate offset and size

					// add the media data to the output file
					if (out != null && sampleSize > 0)
					{
						if (mediaData.getBytes() == null)
						{
							inPosition = chunkOffset;
							inPosition += mediaData.getOffset();
							inPosition += 8; // move past box header

							// Caps the copy at the end of the media data payload, measured from
							// the current stream position.
							if (sampleSize > (int) (maxInPosition - t))
								sampleSize = (int) (maxInPosition - t);
							// mdatIn only moves forward, and t is its current position from the
							// start of the file, so the skip covers just the gap up to this chunk.
							if (inPosition - t > 0)
							{
								try
								{
									t += mdatIn.skip(inPosition - t);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.print("reading media data file [" + mdatFile.getName() + "]");
									return 1;
								}
							} // end skip to start of media data

							// Copies in blocks of at most 64 KiB, and the last block shrinks to
							// the remainder. Example: 150000 bytes go out as 65536, 65536 and
							// 18928.
							int bufSize = sampleSize;
							if (bufSize > 1024 * 64)
								bufSize = 1024 * 64;

							byte[] mediaBytes = new byte[bufSize];

							while (sampleSize > 0)
							{
								try
								{
									t += mdatIn.read(mediaBytes, 0, bufSize);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.println("reading media data file [" + mdatFile.getName() + "]");
									return 1;
								} // end read of media data bytes

								try
								{
									out.write(mediaBytes, 0, bufSize);
								} catch (IOException e)
								{
									System.out.print("IO exception [" + e.getMessage() + "] ");
									System.out.println("for output video file [" + name + "]");
									return 1;
								} // end write of media data bytes to output

								sampleSize -= bufSize;
								if (sampleSize > 0 && sampleSize < bufSize)
								{
									bufSize = sampleSize;
									mediaBytes = new byte[bufSize];
								} // end adjustment for partial size
							} // end process all the media data bytes
						}
						else
						{
							try
							{
								out.write(mediaData.data, chunkOffset, sampleSize);
							} catch (IOException e)
							{
								System.out.print("IO exception [" + e.getMessage() + "] ");
								System.out.println("for output video file [" + name + "]");
								return 1;
							} // end write of media data bytes to output
						}
					} // end write media data to output file

					// firstSample becomes the index in the sizes array of the next chunk's first
					// sample.
					firstSample += chunkSampleCount;
				} // end For each chunk

				if (mdatIn != null)
				{
					try
					{
						mdatIn.close();
						mdatIn = null;
					} catch (IOException e)
					{
						System.out.print("IO exception [" + e.getMessage() + "] ");
						System.out.println("closing input media data file [" + mdatFile.getName() + "]");
						return 1;
					} // end close of mdat dumpfile
				}
			} // end check on null input
		} // end check on size of input file > 0

		return retStatus;
	}

	private static boolean isOutside(byte[] bytes, int index)
	{
		return index < 0 || index >= bytes.length;
	}

	private static int invalidDecoderConfig(String name)
	{
		System.out.println("invalid decoder config for output file [" + name + "]");
		return 1;
	}
}
