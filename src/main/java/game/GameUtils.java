/*
 * Static helpers used across the game: loading PNG resources from /bin/ and cutting strips into
 * equal frames, tests on rectangles stored as [left, top, right, bottom] arrays, big-endian byte
 * decoding, length-prefixed writing and reading of short arrays, int arrays and int matrices over
 * Data streams, outlined text drawing and a scrolling message banner. The banner keeps its scroll
 * position in static fields between frames, and splitByChar reuses static scratch storage, so
 * calls to either must not overlap.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import app.data.GameData;
import game.input.Input;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils implements Renderable {

	private static int scrollOffset = 0;
	private static String scrollText = "";
 
	private static int frameCounter = 0;
	private static Vector messages = new Vector();
	private static String[] splitWords = null;
	

	/**
	 * Builds the resource path as /bin/<path>.png; on any failure it prints the stack trace and
	 * returns null instead of throwing.
	 */
	public static final Image loadImage(String path) {
		Image i = null;
		try{
			i = Image.createImage( "/bin/" + path + ".png");
		}catch(Exception e){
			e.printStackTrace();
		} 
		return i;
	}

	/**
	 * A rectangle with zero width never intersects, and rectangles that only share an edge do not
	 * count, because the comparisons are strict. Example: [0,0,10,10] and [10,0,20,10] give false
	 * since a[2] <= b[0].
	 */
	public static boolean intersects(short a[],short b[] ){
		if ( (a[0]==a[2]) || (b[0]==b[2]) ) return false;
	    if ( a[0] >= b[2] || a[2] <= b[0] ) return false;
	    if ( a[1] >= b[3] || a[3] <= b[1] ) return false;
	    return true;
	}
	
	public static final void moveRect(short[] rect, int x, int y)
	{
	    rect[0] += x;
	    rect[2] += x;
	    rect[1] += y;
	    rect[3] += y;
	}

	/**
	 * Unlike intersects, edges are inclusive here: point (10,10) lies in [0,0,10,10].
	 */
	public static boolean containsPoint(short[] rect, int x, int y){
	  if (rect[0] <= x && rect[2] >= x && rect[1] <=y &&
	      rect[3] >= y) return true;
	  return false;
	}
	 

	  public static final void fillRectWithColor(Graphics g, int x, int y, int width, int height, int color)
	  {
	    int currentColor;

	    currentColor = g.getColor();
	    g.setColor(color);
	    g.fillRect(x, y, width, height);    
	    g.setColor(currentColor);
	  }

	  /**
	   * Reads bytesSize bytes from index i as a big-endian number: the byte at i + j is shifted
	   * left by 8 * (bytesSize - j - 1) and masked to its own 8 bits, so its sign bits don't spill
	   * into higher bytes.
	   */
	  public static final int readSignedBytes(byte[] bytes, int i, int bytesSize)
	  {
	    int value = 0;
	    for(int j = bytesSize - 1; j >= 0; --j)
	    {
	      value |= ((bytes[i+j] << ((bytesSize - j - 1) << 3)) & (255 << (((bytesSize - j - 1) <<3)) ))  ;
	    }

	    // Only 1- and 2-byte values need sign extension, as 4 bytes already fill the int. Example:
	    // bytes FF FE with size 2 build 0xFFFE, which the short cast turns into -2.
	    switch(bytesSize)
	    {
	      case 1: value = (byte)(value);
                      break;
              case 2:
                      value = (short)(value);
               
	    }
	    return value;
	  }

	  /**
	   * Draws only while Input.waitingForKey is set; each call fills the strip with bgColor and
	   * moves the message from GameData.messages[idx] left by 3 pixels, so it is meant to run once
	   * per frame.
	   */
	  public static final void drawScrollingBanner(Graphics g, int idx,int x, int y, int bgColor) {
		
		if(Input.waitingForKey){	 
			GameUtils.fillRectWithColor(g, 0, 42, 240, 20, bgColor);   
			frameCounter++;
			g.setClip( 0, 0, 240, 320); 
	        String message = GameData.messages[idx];
	        int shadowColor = 0x62272f;
	        int textColor = 0xf5f7d0;
				int bannerHeight = 40;
				int recWidth = 240;
				int bannerY = 45;
				int bannerX = 0;
		        int linePixelLength = 0;
		 	  
		        String string = message;
		        if(string == null || string == "" ){return;} 
		        if (!scrollText.equals(string)){
		        	scrollOffset = 0;
		        	scrollText = string;
		        }	 
		        g.setClip(bannerX, bannerY, recWidth- 3, bannerHeight);
		   
		        drawText(g, string, bannerX-scrollOffset, bannerY, Graphics.LEFT| Graphics.TOP, textColor, shadowColor);

		        scrollOffset += 3; 
		        linePixelLength = Renderable.font.stringWidth(message);

		        // Once the text has fully passed the left edge, the offset jumps to -240 so it
		        // re-enters from the right. Example: a 100-pixel message exceeds 100 after 34
		        // calls (offset 102) and restarts at x = 240.
		        if(scrollOffset  > linePixelLength)
		        {
		          scrollOffset = -recWidth;
		        }  

		        g.setClip( 0, 0, 240, 320);
			}
	  }

	  //Splits str at each occurrence of delimiter
	  public static String[] splitByString(String str, String delimiter){ 
		// The first pass only counts pieces to size the result, trimming subStr past each
		// delimiter it finds. Example: "a,b" with "," counts 2, while "a," counts 1, so a trailing
		// delimiter adds no empty last piece.
		int count = 0, i = 0, lastOccurrence = 0;
		String[] result = null, string = null;
		String subStr = str;
		if((i = str.indexOf(delimiter)) != -1) {
			while(i != -1 && i < subStr.length()-delimiter.length()) {
				count++;
				subStr = subStr.substring(i + delimiter.length(), subStr.length());
				if((i = subStr.indexOf(delimiter)) == -1)
					count++;
			}
			// a delimiter that ends the string still ends a piece
			if(i != -1)
				count++;
		} else {
			string = new String[1];
			string[0] = str;
			return string;
		}
		result = new String[count];
		if(count > 0) {
			count = 0;
			// The second pass trims str past each delimiter, so lastOccurrence stays 0 and each
			// piece starts at index 0 of the remaining text; the text after the last delimiter
			// becomes the final piece.
			if((i = str.indexOf(delimiter)) != -1) {
				while (i != -1){
					result[count] = str.substring(lastOccurrence, i); 
					count++;
					if(i >= str.length()-delimiter.length())
						break;
					str = str.substring(i + delimiter.length(), str.length());
					if ((i = str.indexOf(delimiter)) == -1)
						result[count] = str;
				}
			} 
		}
		return result;
	}
	  
	  /**
	   * Unlike splitByString, each piece keeps its delimiter: "a,b" with ',' gives {"a,", "b"}. An
	   * empty string returns null; otherwise a new array is built and also kept in splitWords.
	   */
	  public static String[] splitByChar(String str, char delimiter){
		int count = 0;
		int lastChar = 0, checkString = 0;
		String substring = null;
		splitWords = null;
		messages.removeAllElements();
		
		while(count < str.length()) {     
			if(str.charAt(count) == delimiter){
				substring = str.substring(lastChar, count + 1);
				messages.addElement(substring);
				++count;
				lastChar = count;
			}
			if(count == str.length() - 1 && lastChar <= count){
				substring = str.substring(lastChar, count + 1);
				messages.addElement(substring);
			}
			++count; 
		}
		if(messages.size() > 0 ) {
			splitWords = new String[messages.size()];
			messages.copyInto(splitWords);
		} else
			return null;

		return splitWords;
	}

	  public static Image[] numberImages = null;
	  
	  /**
	   * Loads the "num" strip only while numberImages is null and cuts it into 12 frames of equal
	   * width.
	   */
	  public static final void loadNumberImages()
	  {
	    Image image1 = null;

	    if(numberImages == null)
	    {
	      numberImages = new Image[12];
	      image1 = loadImage("num");

	      int width = image1.getWidth() / 12;
	      int height = image1.getHeight();

	      for(int i = 0; i < 12; ++i)
	      {     	  
	        numberImages[i] = Image.createImage(image1, i * width, 0, width, height, 0);
	      }
	    }
	  }

	  public static void drawNumber(Graphics g, int number, int x, int y, int anchor) {

		  GameCanvas.fontSmall.drawString(g, number + "", x, y, anchor,
				  0xffe300,
		      		-1, (byte) 0);		  
	  }

	  /**
	   * Writes the length as a short, then each element; readShortArray reads the same layout.
	   * Lengths above 32767 don't come back intact, since readShort sign-extends the stored 16
	   * bits.
	   */
	  public static final void writeShortArray(short[] array, DataOutputStream dos)
				    throws IOException {
		    int size = array.length;
		    dos.writeShort(size);
		    for (int iCount = 0; iCount < size; iCount++) {
		      dos.writeShort(array[iCount]);
		    }
	  }

	  public static final void writeIntArray(int[] array, DataOutputStream dos)
				    throws IOException {
		    int size = array.length;
		    dos.writeShort(size);
		    for (int iCount = 0; iCount < size; iCount++) {
		      dos.writeInt(array[iCount]);
		    }
	  }

	  /**
	   * Both dimensions come from row 0, so only a rectangular matrix matches what readIntMatrix
	   * reads back, exactly sizeA * sizeB ints.
	   */
	  public static final void writeIntMatrix(int[][] matrix, DataOutputStream dos)
	    throws IOException {
	    int sizeA = matrix.length;
	    int sizeB = matrix[0].length;
	    dos.writeShort(sizeA);
	    dos.writeShort(sizeB);
	    for (int iCount = 0; iCount < sizeA; iCount++) {
	      for (int jCount = 0; jCount < matrix[iCount].length; jCount++) {
	        dos.writeInt(matrix[iCount][jCount]);
	      }
	    }
	  }

	  public static final short[] readShortArray(DataInputStream dis) throws IOException {
		    int size = dis.readShort();
		    short[] array = new short[size];
		    for (int iCount = 0; iCount < size; iCount++) {
		      array[iCount] = dis.readShort();
		    }

		    return array;
	  }

	  public static final int[][] readIntMatrix(DataInputStream dis) throws IOException {
			    int sizeA = dis.readShort();
			    int sizeB = dis.readShort();
			    int[][] matrix = new int[sizeA][sizeB];
			    for (int iCount = 0; iCount < sizeA; iCount++) {
			      for (int jCount = 0; jCount < sizeB; jCount++) {
			        matrix[iCount][jCount] = dis.readInt();
			      }
			    }
			    return matrix;
	  }

	  public static final int[] readIntArray(DataInputStream dis) throws IOException {
			    int size = dis.readShort();
			    int[] array = new int[size];
			    for (int iCount = 0; iCount < size; iCount++) {
			      array[iCount] = dis.readInt();
			    }
			    return array;
	  }
	  

	  /**
	   * With fontBig loaded it draws through that font and restores the font's color; otherwise it
	   * uses the system font, where x == -1 centers the text on a 240-pixel width and a negative
	   * borderColor skips the four one-pixel offset outline copies.
	   */
	  public static void drawText(Graphics g, String str, int x, int y, int anchor, int fgColor, int borderColor) {

		  if (GameCanvas.fontBig != null) {
			  int prevColor = GameCanvas.fontBig.getColor();
			
			  GameCanvas.fontBig.setColor(fgColor);
			  
			  GameCanvas.fontBig.drawString(g, 1, str, x, y, fgColor,  borderColor, anchor);
			  GameCanvas.fontBig.setColor(prevColor);
		  } else {
			  if (x == -1) {
				  x = (240 - Renderable.font.stringWidth(str))/2;
			  }
			  g.setFont(Renderable.font);
			  if (borderColor >= 0) {
				  g.setColor(borderColor);
				  g.drawString(str, x + 1, y, anchor);
				  g.drawString(str, x - 1, y, anchor);
				  g.drawString(str, x, y + 1, anchor);
				  g.drawString(str, x, y - 1, anchor);
			  }
			  g.setColor(fgColor);
			  g.drawString(str, x, y, anchor);
		  }
	  }


	  public static boolean inRect(int x, int y, int[] checkRec) {
		  if (x >= checkRec[0] && x <= checkRec[2] && y >= checkRec[1] && y <= checkRec[3])
			  return true;
		  return false;
	  }

	  private static short[] easeXTable = {
		    0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465, 1580, 1696, 1815,
		    1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095,
		  };

		  private static short[] easeYTable = {
		    0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379, 1474, 1567, 1659,
		    1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034,
		    3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889,
		    3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096,
		  };

		  private static short[] easeReverseTable = {
		    4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919, 3889, 3856, 3821,
		    3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896,
		    2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474,
		    1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0,
		  };

}
