package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Mp4XmlWriter {
	public static final String hexDigits[] = new String[] {
		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"
	};
	private Movie movie;
	private boolean enabled = false;
	private Document document;
	private Document outputDocument;
	private int bufferSize = 32;
	private final boolean strict = false;
	private boolean closed = false;

	private int parseEsDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element esupel = document.createElement("ES_DescrUpdate");
		el.appendChild(esupel);
		if (tagsize < 1) return tmp;
		int tmpsize = tagsize;
		/*
		 * ES_DescriptorUpdate () {
		 * Bit(10)  ODId;
		 * ES_Descriptors ()[If there is bytes left]
		 * }
		 */
		int datadescr = 0;
		int odheader = 0;
		int odstatus = 0;
		int dataupdatecomcount = 0;
		int datadescrtag = 0;
		int tmpbase = 0;
		int tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpbase = tmpbyte;
		tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpsize-=2;
		int odid = (tmpbase<<2)+(tmpbyte>>6);
		esupel.setAttribute("OdId", String.valueOf(odid));
		tmp = parseEsDescriptors(temp,tmpsize,pos,esupel);
		return tmp;
	}

	private int parseIpmpDescrRemove(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element remel = document.createElement("IPMP_DescrRemove");
		el.appendChild(remel);
		int tmpsize = tagsize;
		int count = tmpsize;
		int tmpbase = 0;
		String ids = "";
		for (int i = 0; i<count; i++) {
			tmpbase = temp[pos];
			pos++;
			if(tmpbase<0) {
				tmpbase+=256;
			}
			if (i>0) ids+= " ";
			ids+= new Integer(tmpbase).toString();
		}
		remel.setAttribute("IpmpId",ids);
		return tmp;
	}

	private int parseIpmpDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element updel = document.createElement("IPMP_DescrUpdate");
		el.appendChild(updel);
		int tmpsize = tagsize;
		int descr = 0;
		int descrsize = 0;
		int descrlenth = 0;
		int descrlenthctr = 0;
		while (tmpsize>1) {
			int descrtag = temp[pos];
			if(descrtag<0) {
				descrtag+=256;
			}
			pos++;
			tmpsize--;
			descrsize = 0;
			descrlenth = 1;
			descrlenthctr = 0;
			int sizebyte = temp[pos];
			if(sizebyte<0) {
				sizebyte+=256;
			}
			pos++;
			tmpsize--;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descrsize = descrsize + (sizebyte & 127) << 7;
				descrlenth++;
				sizebyte = temp[pos];
				if(sizebyte<0) {
					sizebyte+=256;
				}
				pos++;
				tmpsize--;
			}
			descrsize+=sizebyte;
			if (descrsize < 0 || descrsize > tmpsize) { // Serious error, try to ignore rest of data
				System.out.println("Invalid IPMP descriptor, size="+descrsize);
				descrsize = tmpsize;
				tmp = 1;
			}

			switch (descrtag) {
				case 0x0B:
					break;
				default :
					System.out.print("Invalid IPMP Descriptor Tag (" + descrtag);
					System.out.println("), Size="+descrsize);
					tmp = 1;
			}
			pos += descrsize;
			tmpsize -= descrsize;
		}
		if (tmpsize > 0) {
			byte abyte = temp[pos];
			pos++;
			tmpsize--;
			tmp = 1;
		}
		return tmp;
	}

	private int parseObjectDescrRemove(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		Element remel = document.createElement("ObjectDescrRemove");
		el.appendChild(remel);
		int tmpsize = 8*tagsize/10;
		int count = tmpsize;
		if (tmpsize<1) return tmp;
		String ids="";
		int tmpbase = 0;
		int abase = 0;
		int shift = 0;
		int od = 0;
		int tmpbyte = temp[pos];
		pos++;
		if(tmpbyte<0) tmpbyte+=256;
		tmpbase = tmpbyte;
		// ODIds are packed as consecutive 10-bit values
		for(int i=0; i<count; i++){
			shift+=2;

			abase = tmpbase << shift;
			tmpbyte = temp[pos];
			pos++;
			if(tmpbyte<0) tmpbyte+=256;
			int high = tmpbyte >> (8-shift);
			tmpbase = tmpbyte - (high << (8-shift));
			od = abase+high;
			if (i>0) ids+=" ";
			ids+=new Integer(od).toString();
			if (shift >= 8) {
				abase  = tmpbase;
				tmpbyte = temp[pos];
				pos++;
				if(tmpbyte<0) tmpbyte+=256;
				shift = 0;
				tmpbase = tmpbyte;
			}
		}
		remel.setAttribute("OdId",ids);
		return tmp;
	}

	private int parseObjectDescrUpdate(byte[] temp, int tagsize, int stpos, Element el) {
		int pos = stpos;
		int tmp = 0;
		int tmpsize = tagsize;
		int descr = 0;
		int descrsize = 0;
		int descrlenth = 0;
		int descrlenthctr = 0;
		Node updel = document.createElement("ObjectDescrUpdate");
		el.appendChild(updel);
		while (tmpsize>1) {
			int descrtag = temp[pos];
			pos++;
			tmpsize--;
			if(descrtag<0) {
				descrtag+=256;
			}
			descrsize = 0;
			descrlenth = 1;
			descrlenthctr = 0;
			int sizebyte = temp[pos];
			if(sizebyte<0) {
				sizebyte+=256;
			}
			pos++;
			tmpsize--;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descrsize = descrsize + (sizebyte & 127) << 7;
				descrlenth++;
				sizebyte = temp[pos];
				if(sizebyte<0) {
					sizebyte+=256;
				}
				pos++;
				tmpsize--;
			}
			descrsize+=sizebyte;
			if (descrsize < 0 || descrsize > tmpsize) { // Serious error, try to ignore rest of data
				System.out.println("Invalid Od Descriptor, size="+descrsize);
				descrsize = tmpsize;
				tmp = 1;
			}
			switch (descrtag) {
				case 0x11:
				case 0x01: {
					Element esel = document.createElement("ObjectDescriptor");
					updel.appendChild(esel);
					if(descrsize>1){
						int od = 0;
						int tmpbyte = temp[pos];
						pos++;
						if(tmpbyte<0) tmpbyte+=256;
						int tmpbase = tmpbyte;
						tmpbyte = temp[pos];
						pos++;
						if(tmpbyte<0) tmpbyte+=256;
						od = (tmpbase<<2)+(tmpbyte>>6);
						tmpsize-=2;
						descrsize-=2;
						esel.setAttribute("OdId", String.valueOf(od));
					}
					if(descrsize>1){
						tmp = parseEsDescriptors(temp,descrsize,pos,esel);
					}
					break;
				}
				default :
					System.out.print("Invalid Od Descriptor Tag (" + descrtag);
					System.out.println("), size="+descrsize);
					tmp = 1;
			}
			pos += descrsize;
			tmpsize -= descrsize;
		}
		if (tmpsize>0) {
			byte abyte = temp[pos];
			pos++;
			tmp = 1;
		}
		return tmp;
	}

	/**
	 * Walks ES descriptors and returns the decoder specific info of the first
	 * scene description stream, or null if there is none.
	 */
	private byte[] extractDecoderSpecificInfo(byte[] tableBytes, int length) {
		int es_id = 0;
		int offset = 0;
		int flagsbyte = 0;
		int object_type = -1;
		int stream_type = -1;
		byte[] returndata = null;
		int tag = 0;
		int descr_size;
		while (offset<length) {
			tag = readUnsignedByte(tableBytes,offset);
			offset++;
			//Compute Object Descriptor size (can be expressed on 4 bytes)
			descr_size = 0;
			int sizebyte = readUnsignedByte(tableBytes,offset);
			offset++;
			while((sizebyte & 128) != 0){ //while next byte is for size
				descr_size = descr_size + (sizebyte & 127) << 7;
				sizebyte = readUnsignedByte(tableBytes,offset);
				offset++;
			}
			descr_size += sizebyte;
			if (descr_size < 0 || descr_size > length - offset) descr_size = length - offset;
			switch (tag) {
				case 0x03: { // ESDescriptor
					if (descr_size>2) {
						long descrpnt = 0;
						descrpnt = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int esid = ((int)descrpnt << 8) + readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					if (descr_size>1) {
						flagsbyte = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					int flags = flagsbyte >> 5;
					int priority = flagsbyte - (flags << 5);
					if ((flags & 4)!=0 && descr_size>2){
						long descrpnt = 0;
						descrpnt = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int dependsOn = ((int)descrpnt << 8) + readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
					}
					if ((flags & 2)!=0 && descr_size>2){
						es_id = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						if (es_id>0){
							String url = new String(tableBytes,es_id,offset);
							offset+=es_id;
							descr_size-=es_id;
						}
					}
					while (descr_size > 1) { // At least 2 bytes for next descr
						int decodtag = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						int decodsize = 0;
						int decodsizebyte = readUnsignedByte(tableBytes,offset);
						offset++;
						descr_size--;
						while((decodsizebyte & 128) != 0){ //while next byte is for size
							decodsize = decodsize + (decodsizebyte & 127) << 7;
							decodsizebyte = readUnsignedByte(tableBytes,offset);
							offset++;
							descr_size--;
						}
						decodsize += decodsizebyte;
						if (decodsize > descr_size){ //serious error, try to ignore rest of data
							decodsize = descr_size;
						}
						descr_size-=decodsize;
						switch (decodtag) {
							case 0x04:{ // DecoderConfigDescriptor
								object_type = readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize--;
								stream_type = readUnsignedByte(tableBytes,offset) >> 2;
								offset++;
								decodsize--;
								offset+=3;
								decodsize-=3;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								if (decodsize>1) {
									int infotag = readUnsignedByte(tableBytes,offset);
									offset++;
									decodsize--;
									if (infotag!=0x05){ // not DecoderSpecificInfo
										return returndata;
									}
									int infosize = 0;
									int infosizebyte = readUnsignedByte(tableBytes,offset);
									offset++;
									decodsize--;
									while((infosizebyte & 128) != 0){ //while next byte is for size
										infosize = infosize + (infosizebyte & 127) << 7;
										infosizebyte = readUnsignedByte(tableBytes,offset);
										offset++;
										decodsize--;
									}
									infosize += infosizebyte;
									if (infosize > decodsize) {
										infosize = decodsize;
									}
									if (infosize > Math.min(length, tableBytes.length) - offset) {
										infosize = Math.min(length, tableBytes.length) - offset;
									}
									if (infosize < 0) {
										infosize = 0;
									}
									int remaining = decodsize - infosize;
									switch (stream_type){
										case 0x01:
										case 0x02:
										case 0x04:
										case 0x05:
										case 0x06:
										case 0x07:
										case 0x08:
											return returndata;
										case 0x03:{ // SceneDescriptionStream
											byte[] tmp = new byte[infosize];
											if (object_type == 2) closed = true;
											else closed = false;
											for (int i=0;i<infosize;i++) {
												tmp[i] = (byte)readUnsignedByte(tableBytes,offset);
												offset++;
											}
											return tmp;
										}
										default:
											return returndata;
									}
								}
								break;
							}
							case 0x06:{ // SLConfigDescriptor
								offset++;
								decodsize--;
								break;
							}
							case 0x09:
							case 0x0A:
							case 0x0C:
							case 0x43:
								return returndata;
							case 0x50:{
								int as_id = 0;
								as_id = (as_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								as_id = (as_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize-=2;
								int score_id = 0;
								score_id = (score_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								score_id = (score_id<<8) + readUnsignedByte(tableBytes,offset);
								offset++;
								decodsize-=2;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								offset+=4;
								decodsize-=4;
								if (as_id!=0) {
									offset+=2;
									decodsize-=2;
								}
								if (score_id!=0) {
									offset+=2;
									decodsize-=2;
									offset+=2;
									decodsize-=2;
								}
								break;
							}
							default:
								return returndata;
						}
					}
					break;
				}
				case 0x0F: { // Dependency Descriptor
					int esDependsOn = readUnsignedByte(tableBytes,offset);
					offset++;
					es_id = readUnsignedByte(tableBytes,offset);
					offset++;
					int dependency = (esDependsOn << 8) + es_id;
					break;
				}
				default:
					System.out.print("Invalid ES Descriptor Tag (" + tag);
					System.out.println("), Size=" + descr_size);
					break;
			}
			offset += descr_size;
		}
		return returndata;
	}
}
