package unnamed;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Mp4XmlWriter
{
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    private MovieBox movie;
    private boolean enabled = false;
    private Document document;
    private Document outputDocument;
    private int defaultSize = 32;
    private boolean initialized = false;
    private String outputDir = null;

    private int appendChunkOffsets(ChunkOffsetBox r14, Element r15) {
	
        int r7=0;
		int rb=0;
		int ra=0,rc=8;
		long r10 = 0;
		
        if(r14 != null && r14.getBoxSize()>12 ){
	
		
		Element stco=document.createElement("stco");
		r15.appendChild(stco);
		
		int ver=r14.getVersionAndFlags();
		r7=ver>>24;
		if (r7!=0){
			stco.setAttribute("version", String.valueOf( r7));
		}
		
		ver-=(r7<<24);
		if (ver!=0){
			stco.setAttribute("flags", String.valueOf(ver));
		}
		
		
		int r6=r14.getEntryCount();
		int r9=movie.mdatCount;
		for(int i=0;i<r6;i++){
		
			r7=r14.getChunkOffset(i);
			ra=0;
			// find the mdat box that holds this chunk
			for(int j=0;j<r9;j++){
			
				    rb=movie.mdatBoxes[j].getStartOffset();
					r10=rb+movie.mdatBoxes[j].getLength();
						
					if(r7<r10){
					 ra=j;
					 break;
					}
				
		    }
			// skip the 8-byte header of the mdat box
			rb+=rc;
			
			Element cof=document.createElement("chunkOffset");
			stco.appendChild(cof);
			cof.setAttribute("offset", String.valueOf(r7));
			cof.setAttribute("mdatId", String.valueOf(ra));
			cof.setAttribute("mdatOffset", String.valueOf(r7-rb));
			
			
		}
		
			
	}
	return 0;
    }

    private int appendSampleToChunks(SampleToChunkBox r7, Element r8) {
        int r3 = 0;
	int r2=0;


        if(r7 != null && r7.getBoxSize()>12) {
		Element stsc=document.createElement("stsc");
		r8.appendChild(stsc);
	
		int r1=r7.getVersionAndFlags();
		r2=r1>>24;
		if(r2!=0){
			stsc.setAttribute("version", String.valueOf(r2));
		}

		r1-=(r2<<24);
			if(r1!=0){
				stsc.setAttribute("flags", String.valueOf(r1));

			}
		int count=r7.getEntryCount();
		
		for (int i=0;i<count;i++) {
        	
				SampleToChunkEntry entry=r7.getEntry(i);
				Element stsc2=document.createElement("sampleToChunk");
				stsc.appendChild(stsc2);
				stsc2.setAttribute("firstChunk", String.valueOf(entry.firstChunk));
				stsc2.setAttribute("numSamples", String.valueOf(entry.samplesPerChunk));
				stsc2.setAttribute("sampleDesc", String.valueOf(entry.sampleDescriptionIndex));
	    }
	
	}
	    return r3;
    }

    private int appendSampleDescriptions(SampleDescriptionBox2 r12, Element r13) {
        FourCharCode stbl;
	SampleEntry2 s;
	int i;
	String str;
	int val=0;
	String teste;
	String teste2;
	int length;
        int r0 =0;

        if(r12 != null && r12.getBoxSize()> 12) {
		Element stsd=document.createElement("stsd");
		r13.appendChild(stsd); 
		int ver=r12.getVersionAndFlags();		
		i = ver >> 24;
		if (i != 0) {
			stsd.setAttribute("version", String.valueOf(i));
		}
		i = ver - (i << 24);
		
		if (i != 0) {
			stsd.setAttribute("flags",String.valueOf(i) );
			
		}

		int count = r12.getEntryCount();

		for(int j=0;j< count;j++){
			s=r12.getEntry(j);
			
			// the element name is the four-character format code
			teste="";
			stbl=r12.entries[0].getFormat();
			if(stbl!=null){
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[0]).toString();
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[1]).toString();
				teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[2]).toString();
				if (stbl.chars[3] != ' ') {
                    teste=new StringBuffer(String.valueOf(teste)).append(stbl.chars[3]).toString();
                }
			}
			str=teste;
			
			
			Element stsd2=document.createElement(str);
			stsd.appendChild(stsd2);
			
			stsd2.setAttribute("dataRefIndex", String.valueOf(s.getDataReferenceIndex()));
			
			val=s.getVersion();
			if(val!=0){
				stsd2.setAttribute("version", String.valueOf(val));
			}
			val=s.getRevisionLevel();
			if(val !=0){
				stsd2.setAttribute("revision", String.valueOf(val));
			}
			FourCharCode vendorCode = s.getVendor();
			teste2 = "";
			if (vendorCode != null) {                
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[0]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[1]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[2]).toString();
				teste2=new StringBuffer(String.valueOf(teste2)).append(vendorCode.chars[3]).toString();
			} 
			if (teste2.length() > 0 && !teste2.equals("\u0000\u0000\u0000\u0000")) {
				stsd2.setAttribute("vendor", teste2);
			}
			
                String compressor = s.getCompressorName();
                if (compressor != null && compressor.length() > 0) {
					stsd2.setAttribute("compressor", compressor.replace('\u0000', '~'));
                }
			
			i = s.getTemporalQuality();
			if (i != 0) {
                stsd2.setAttribute("temporalQuality", String.valueOf(i));
            }

				   
			 i = s.getSpatialQuality();
			if (i != 0) {
				stsd2.setAttribute("temporalQuality", String.valueOf(i));
            }
			 i = s.getWidth();
			if (i != 0) {
                stsd2.setAttribute("width", String.valueOf(i));
            }

				 
			 i = s.getHeight();
			if (i != 0) {
                stsd2.setAttribute("height", String.valueOf(i));
            }

			 i = s.getHorizontalResolution();
			if (i != 0) {
				stsd2.setAttribute("horizontalRes", String.valueOf(((float) i) / 65536.0f));
			}

				
			 i = s.getVerticalResolution();
			if (i != 0) {
				stsd2.setAttribute("verticalRes", String.valueOf(((float) i) / 65536.0f));
			}

	
			 i = s.getDataSize();
			if (i != 0) {
				stsd2.setAttribute("dataSize", String.valueOf(i));
			}

				  
			 i = s.getFrameCount();
			if (i  != 0) {
                stsd2.setAttribute("frameCount", String.valueOf(i));
            }

				  
			 i = s.getPixelDepth();
			if (i  != 0) {
                stsd2.setAttribute("pixelDepth", String.valueOf(i));
            }
			i=s.getColorTableId();
			if(i!=0){
                stsd2.setAttribute("colorTable", String.valueOf(i));
            }

				  
			 i = s.getChannelCount();
			if (i != 0) {
                stsd2.setAttribute("numChannels", String.valueOf(i));
            }				
			 i = s.getSampleSize();
			if (i != 0) {
                stsd2.setAttribute("sampleSize", String.valueOf(i));
            }

			
			 i = s.getSampleRate();
			if (i != 0) {
				if (str.equals("mp4a")) {
					stsd2.setAttribute("timeScale", String.valueOf((i >> 16) & 65535));
               } else {
						float hz = ((float) i) / 65536.0f;
					if (hz < 0.0f) {
                        hz += 65536.0f;
                    }
					stsd2.setAttribute("sampleRate", String.valueOf(hz));
                }
            }
				
			 i = s.getSceneTrackId();
			if (i != 0) {
				stsd2.setAttribute("sceneTrackID", String.valueOf(i));
			}
			i = s.getLoResTrackId();
			if(i!=0){
				stsd2.setAttribute("loResTrackID", String.valueOf(i));
			}
			i=s.getHotSpotTrackId();
			if(i!=0){
				stsd2.setAttribute("hotSpotTrackID", String.valueOf(i));
			}
			if (str.equals("mp4a") || str.equals("mp4s") || str.equals("mp4v")) 
			{
				i=s.getEsdsSize();
				if(i>0){
					r0=writeEsds(i,s.getEsdsData(),s.getEsdsOffset(),stsd2);
				}

			}else if(str.equals("rtp")){
                stsd2.setAttribute("HintTrackVersion", String.valueOf(s.getHintTrackVersion()));
                stsd2.setAttribute("LastCompatibleVersion", String.valueOf(s.getLastCompatibleVersion()));
                stsd2.setAttribute("MaxPacketSize", String.valueOf(s.getMaxPacketSize()));
                if (s.hasTimeScale()) {
                    Element tims=document.createElement("tims");
                    stsd2.appendChild(tims);
                    tims.setAttribute("RTPTimeScale", String.valueOf(s.getRtpTimeScale()));
                }
                if (s.hasTimeStampOffset()) {
                    Element tsro=document.createElement("tsro");
                    stsd2.appendChild(tsro);
                    tsro.setAttribute("TimeStampOffset", String.valueOf(s.getTimeStampOffset()));
                }
                if (s.hasSequenceNumberOffset()) {
                    Element snro=document.createElement("snro");
                    stsd2.appendChild(snro);
                    snro.setAttribute("SequenceNumberOffset", String.valueOf(s.getSequenceNumberOffset()));
                }
            } else if (!(str.equals("twos") || str.equals("MAC3") || str.equals("MAC6") || str.equals("ima4") || str.equals("law"))) {
                if (s.hasGamma()) {
							Element gama=document.createElement("gama");
                    gama.setAttribute("gammaLevel", String.valueOf(s.getGammaLevel()));
					stsd2.appendChild(gama);
                } else if (s.hasFieldInfo()) {
                    val= s.getFieldInfo();
					// high byte is the field count, low byte the dominance
					length=val>>8;
					val-=length<<8;
					Element fiel=document.createElement("fiel");
					fiel.setAttribute("fieldCount", String.valueOf(length));
					fiel.setAttribute("fieldDominance", String.valueOf(val));
					stsd2.appendChild(fiel);
					 

                }
            }
		}
			
            return r0;
        }

			return r0;
    }

    private int appendSyncSamples(SyncSampleBox r8, Element r9) {
        int r4 = 0;
        int r5 = 0;
	int r1=0;


        if(r8 != null && r8.getBoxSize() > 12) {
		Element  l=document.createElement("stss");
		r9.appendChild(l);
            
		int r6 = r8.getVersionAndFlags();
			r1 = r6 >> 24;
			if(r1 != r5) {
                l.setAttribute("version", String.valueOf(r1));
            }
			int r2 = r6 - (r1 << 24);
			if(r2 != r5) {
                l.setAttribute("flags", String.valueOf(r2));
            }
		
		int count = r8.getEntryCount();
	
		for (r4 = r5; r4 < count; r4++) {
        	Element sample=document.createElement("syncSample");
			l.appendChild(sample);
			sample.setAttribute("sampleNumber", String.valueOf(r8.getSampleNumber(r4)));
	    }
          
		r5 = 0;
            return r5;
        }
			r4 = 0;
			return r4;
		    
    }

    
    private int appendSampleSizes(SampleSizeBox r8, Element r9) {
        int r5 = 0;
	int r1=0;
        int val=0;


        if(r8 != null && r8.getBoxSize()>12 ) {

		Element l=document.createElement("stsz");
		r9.appendChild(l);

		r5 = r8.getVersionAndFlags()>>24;

		if(r5!=0){
			l.setAttribute("version",String.valueOf(r5));
		}
			   
		r1=r8.getVersionAndFlags()-(r5<<24);

		if(r1!=0){
			l.setAttribute("flags", String.valueOf(r1));
		}

		val=r8.sizeForAll;

		if(val !=0){
			l.setAttribute("sizeForAll", String.valueOf(val));
		}
		int count=r8.sampleCount;
		l.setAttribute("numSamples", String.valueOf(count));

		// individual sizes are only listed when there is no common size
		if(val==0){
			for(r1=0;r1<count;r1++){
				Element size=document.createElement("sampleSize");
				l.appendChild(size);
				size.setAttribute("size", String.valueOf(r8.sampleSizes[r1]));
			}
		}	
        }
			return 0;
    }
    private int appendTimeToSamples(TimeToSampleBox r8, Element r9) {
        int r3 = 0;
        int r4 = 0;
    	int r1=0;
	int r2=0;


        if(r8 !=null && r8.getBoxSize()> 12){
		Element L=document.createElement("stts");
		r9.appendChild(L);
	
		r3 = r8.getVersionAndFlags();
			    
			r1 = r3 >> 24;
			if(r1 != r4) {
                L.setAttribute("version", String.valueOf(r1));
            }
			r2 = r3 - (r1 << 24);
			if(r2 != 0) {
                L.setAttribute("flags", String.valueOf(r2));
            }
			r3 = r8.entryCount;
			for(int i=0;i<r3;i++)
			{
				TimeToSampleEntry s72=r8.entries[i];
				Element entryElement=document.createElement("timeToSample");
				L.appendChild(entryElement);
				entryElement.setAttribute("numSamples", String.valueOf(s72.sampleCount));
				entryElement.setAttribute("duration", String.valueOf(s72.sampleDuration));
			}
			r4=0;
            return r4;   
        }
			r3 = 0;
            return r3;

    }

    private int appendTrackHeader(TrackHeaderBox r11, Element r12) {
	int f8,f0,f1;
	int r1=0;

        if(r11 != null && r11.getBoxSize() > 12) {
		int r9 = r11.getVersionAndFlags();
		f8=r9>>24;
	    
		if(f8!=0){
			r12.setAttribute("version", String.valueOf(f8));
		}
		r1 = r9 - (f8 << 24);

		if (r1 != 0) {
			r12.setAttribute("flags", String.valueOf(r1));	
		}

	r12.setAttribute("creationTime", String.valueOf(r11.getCreationTime()));
			
	if(r11.getCreationTimeHi()!=0){
		r12.setAttribute("creationTimeHi", String.valueOf(r11.getCreationTimeHi()));
	}
	
	r12.setAttribute("modifyTime", String.valueOf(r11.getModifyTime()));
	
	if(r11.getModifyTimeHi()!=0){
		f1=r11.getModifyTimeHi();
		r12.setAttribute("modifyTimeHi", String.valueOf(f1));
	}
			
	f1=r11.getTrackId();
	r12.setAttribute("trackID",String.valueOf(f1));
	

	f1=r11.getDuration();
	r12.setAttribute("duration", String.valueOf(f1));
			

    if(r11.getDurationHi()!=0){
		f1=r11.getDurationHi();
		r12.setAttribute("durationHi",String.valueOf(f1));

	}
    if(r11.getLayer()!=0){
		f1=r11.getLayer();
		r12.setAttribute("layer",String.valueOf(f1));
	}
		
    if(r11.getAlternateGroup()!=0){
	f1=r11.getAlternateGroup();
		r12.setAttribute("altGroup", String.valueOf(f1));	
		
	}
					
	if(r11.getVolume()!=0){
			f1=r11.getVolume();
			r12.setAttribute("volume", String.valueOf(((float)f1)/256.0f));
		}
					    
	TransformationMatrix trMat=r11.getMatrix();
	MatrixValue r=trMat.firstRow;
	MatrixValue g=trMat.secondRow;
	MatrixValue b=trMat.thirdRow;
	
	// 16.16 fixed-point values, except the last one which is 2.30
	int v1=(r.firstHigh<<16)+r.firstLow;
	int v2=(r.secondHigh<<16)+r.secondLow;
	int v3=(r.thirdHigh<<16)+r.thirdLow;
	int v4=(g.firstHigh<<16)+g.firstLow;
	int v5=(g.secondHigh<<16)+g.secondLow;
	int v6=(g.thirdHigh<<16)+g.thirdLow;
	int v7=(b.firstHigh<<16)+b.firstLow;
	int v8=(b.secondHigh<<16)+b.secondLow;
	int v9=(b.thirdHigh << 30) + (b.thirdLow << 14);
		
	String matrixA;
	// only written when it differs from the identity matrix
    if(v1!=65536 || v2 !=0 || v3!=0|| v4!=0 || v5!=65536 || v6!=0|| v7!=0 || v8!=0||v9!=1073741824){
		matrixA=new StringBuffer(String.valueOf("")).append(new Float(((float)v1)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v2)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v3)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v4)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v5)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v6)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v7)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v8)/65536.0f).toString()).append(" ").toString();
	    matrixA=new StringBuffer(String.valueOf(matrixA)).append(new Float(((float)v9)/1073741824.0f).toString()).toString();
		r12.setAttribute("matrix",String.valueOf(matrixA).toString());
		}	
	
		if(r11.getTrackWidth()!=0){
				f0=r11.getTrackWidth();
				r12.setAttribute("trackWidth", String.valueOf(((float)f0)/65536.0f));
			}
					 
		if(r11.getTrackHeight()!=0){
				f1=r11.getTrackHeight();
				r12.setAttribute("trackHeight", String.valueOf(((float)f1)/65536.0f));
		}
			
       }
       return 0;
    }




   
    private int appendTrack(TrackBox r4, Element r5) {
	int r1=0;

            if(r4 != null) {
        Element trak=document.createElement("trak");
	r5.appendChild(trak);
		if (r1 == 0) {
                    r1 = appendTrackHeader(r4.trackHeader, trak);
                }
                if (r1 == 0) {
                    r1 = appendMedia(r4.media, trak);
                }
                if (r1 == 0) {
                    r1 = writeEdts(r4.edits, trak);
                }
                if (r1 == 0 && r4.trackReference != null) {
                    r1 = appendTrackReferences(r4.trackReference, trak);
                }
                if (r1 == 0 && r4.userData != null) {
                    r1 = appendUserData(r4.userData, trak);
                }
            }
    	return r1;
    }

}
