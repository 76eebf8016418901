/*
 * Builds fixed-width request messages, encrypts them, sends them over a TCP socket and parses the
 * decrypted reply into fields that the getters return. Callers first set host, port, timeouts and
 * key paths through the setters, then call sendFullRequest or sendBasicRequest. Each of these
 * validates its input, lays out header and block byte arrays and passes them to writeAndReadData,
 * which encrypts with certPath, prefixes a length and runs connect, write and read in that order
 * on the shared socket field. Result fields are not cleared between calls, so values from an
 * earlier reply can remain after a later call fails.
 */
package com.soltato.ars.client.work;

import com.soltato.ars.client.ArsUtil;
import com.soltato.ars.client.EncryptionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

public class SocketRequestClient { 
	private OutputStream out 			= null;
	private InputStream in 				= null;
	private Socket socket 				= null;
	private String host 				= "";
	private int port 					= 0;
	/**
	 * Both timeouts are in milliseconds (10 * 1000 = 10 seconds); connect uses connectTimeout for
	 * the connection attempt and readTimeout as the socket's read timeout.
	 */
	private int connectTimeout 			= 10 * 1000;
	private int readTimeout 			= 10 * 1000;
	private String certPath 				= "";
	private String keyPath 				= "";
	private String priKeyPwd 			= "";
	private String resultCode 			= "";
	private String resultMessage 		= "";
	private String receiptNo 			= "";
	private String recordIdentifyingCode= "";
	private String blockOne 			= "";
	private String blockTwo 			= "";
	private String blockThree 			= "";
	private EncryptionHelper crypt 		= null;
	/**
	 * Static, so it is shared by every instance; while true, each new instance increments
	 * EncryptionHelper.flagCounter, and appendTimestamp flips it whenever that counter is
	 * non-zero.
	 */
	public static boolean victimize;
	
	/**
	 * Filled once at class load by passing each literal through decode; entries are looked up by
	 * index below, and many indices hold the same literal.
	 */
	private static final String[] STRINGS = {
		decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("7w"), decode("B\u0010](\\U"),
		decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"),
		decode("B\u0010](\\U"), decode("7t"), decode("B\u0010](\\U"), decode("B\u0010](\\U"),
		decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"),
		decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("B\u0010](\\U"),
		decode("B\u0010](\\U"), decode("~<g|ZJ!zM_j(mv"), decode("7t"), decode(":"),
		decode("7w"), decode(":x"), decode("B\u0010](\\U"), decode("~<g|ZJ!zM_j(mv"),
		decode("B\u0010](\\U"), decode("B\u0010](\\U"), decode("\"u*a"), decode("B\u0010](\\U")
	};
	
	/**
	 * 문자열 테이블 항목을 복호화한다.
	 */
	private static String decode(String encoded){
		// Each char is XORed with a mask chosen by its position modulo 5, so the masks repeat
		// every five characters (position 7 uses 7 % 5 = 2, mask 30); applying decode twice
		// returns the input.
		char[] chars = encoded.toCharArray();
		for(int i = 0; i < chars.length; i++){
			int mask;
			switch(i % 5){
			case 0:
				mask = 7;
				break;
			case 1:
				mask = 69;
				break;
			case 2:
				mask = 30;
				break;
			case 3:
				mask = 5;
				break;
			default:
				mask = 23;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal decoded entries share one String instance.
		return new String(chars).intern();
	}
	
	public SocketRequestClient(){
		if(victimize){
			EncryptionHelper.flagCounter++;
		}
	}
	
	/**
	 * 전문 발송 수행
	 *
	 * @param partnerId 	사업자번호
	 * @param recordCode	기록구분코드
	 * @param callerCode	통신사업자코드
	 * @param callerNo		조회요청자번호
	 * @param fullName		성명
	 * @param birth			생년월일 8자리
	 * @param serial		주민등록번호 정보
	 * @param orderNo		거래업체자체관리번호
	 * @param block1		CI 값 (블록1)  
	 * @param block2		DI 값 (블록2)
	 * @param block3		예비필드
	 * @return result      0:성공 이외:실패
	 */
	public int sendFullRequest(String partnerId, 
							   String recordCode, 
							   String callerCode, 
							   String callerNo, 
							   String fullName, 
							   String birth, 
							   String serial,
							   String orderNo,
							   String block1,
							   String block2,
							   String block3){
		// 0 means success; validateInput returns 2, 3 or 4 for a rejected field, and any exception
		// below sets 1.
		int result 					= 0;
		try{
			result = validateInput(partnerId, recordCode, callerCode, callerNo, fullName, birth, 1);
			
			if(result == 0){
				/**
					데이터 생성
				**/
				String headerData_1 = ArsUtil.padWithSpaces(partnerId.trim(), 10) +
						 	          ArsUtil.padWithSpaces(STRINGS[9], 2) +
						              ArsUtil.padWithSpaces(recordCode.trim(), 2) +
						              ArsUtil.padWithSpaces(callerCode.trim(), 30) + 
						              ArsUtil.padWithSpaces(timestamp().trim(), 14) +
						              ArsUtil.padWithSpaces(callerNo.trim(), 11) ;

				String headerData_2 = ArsUtil.padWithSpaces(birth.trim(), 8) +
						 			  ArsUtil.padWithSpaces(serial.trim(), 3) +
						              ArsUtil.padWithSpaces(orderNo.trim(), 30);
				
				String blockData_1 = ArsUtil.padWithSpacesByWidth(block1.trim(),  50) +
								     ArsUtil.padWithSpacesByWidth(block2.trim(),  50) +
								     ArsUtil.padWithSpacesByWidth(block3.trim(),  50);
				
						     
				String headerName = ArsUtil.padWithSpacesByWidth(fullName.trim(),   80);

				byte[] headerSendData = null;
				byte[] blockSendData = null;
				
				 
				try {
					// The name is given a fixed 80-byte slot right after the first header part,
					// and the second part starts at the first part's byte length plus 80.
					headerSendData = new byte[     headerData_1.getBytes(STRINGS[11]).length
												   + 80
												   + headerData_2.getBytes(STRINGS[17]).length
												   
												   ];
					System.arraycopy(headerData_1.getBytes( STRINGS[18]), 0, headerSendData, 0 , headerData_1.getBytes( STRINGS[16]).length);
					System.arraycopy(headerName.getBytes( STRINGS[13]), 0, headerSendData, headerData_1.getBytes( STRINGS[14]).length, headerName.getBytes( STRINGS[19]).length);
					System.arraycopy(headerData_2.getBytes(STRINGS[8]), 0, headerSendData, headerData_1.getBytes(STRINGS[15]).length + 80 , headerData_2.getBytes(STRINGS[10]).length);
					
					blockSendData = new byte[blockData_1.getBytes( STRINGS[12]).length];
					System.arraycopy(blockData_1.getBytes( STRINGS[20]), 0, blockSendData, 0, blockData_1.getBytes( STRINGS[7]).length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 소켓에 데이타를 쓰고 응답 데이타를 읽는다.
				writeAndReadData(headerSendData, blockSendData, partnerId);
			}
		}catch(Exception e){
			// I/O errors, read timeouts, and parse or substring failures from writeAndReadData and
			// read all end up here as result 1.
			result = 1;
			e.printStackTrace();
		} finally {
			// 자원 반납
			disconnectResource();
		}
		return result;
	}
	
	/**
	 * 전문 발송 수행(간략)
	 *
	 * @param partnerId 	사업자번호
	 * @param recordCode	기록구분코드
	 * @param callerCode	통신사업자코드
	 * @param callerNo		조회요청자번호
	 * @param block1		CI 값 (블록1)
	 * @param block2		DI 값 (블록2)
	 * @param block3		예비필드
	 * @return result       0:성공 이외:실패
	 */	
	public int sendBasicRequest(String partnerId, 
								   String recordCode, 
								   String callerCode, 
								   String callerNo, 
								   String block1, 
								   String block2, 
								   String block3){
		int result 					= 0;
		try{
			// fullName and birth are passed as empty strings with type 2, so validateInput skips
			// the birth digit check.
			result = validateInput(partnerId, recordCode, callerCode, callerNo, "", "", 2);
			
			if(result == 0){
				/**
					데이터 생성
				**/
				String headerData_1 = ArsUtil.padWithSpaces(partnerId.trim(), 10) +
						 	          ArsUtil.padWithSpaces(STRINGS[2], 2) +
						              ArsUtil.padWithSpaces(recordCode.trim(), 2) +
						              ArsUtil.padWithSpaces(callerCode.trim(), 30) + 
						              ArsUtil.padWithSpaces(timestamp().trim(), 14) +
						              ArsUtil.padWithSpaces(callerNo.trim(), 11) ;

				String blockData_1 = ArsUtil.padWithSpacesByWidth(block1.trim(),   50) +
								     ArsUtil.padWithSpacesByWidth(block2.trim(),  50) +
								     ArsUtil.padWithSpacesByWidth(block3.trim(),  50) ;
				
				byte[] headerSendData = null;
				byte[] blockSendData = null;
				
				try {
					// The basic header has only the first part, with no name slot and no second
					// part.
					headerSendData = new byte[headerData_1.getBytes( STRINGS[1]).length
						 ];
					System.arraycopy(headerData_1.getBytes( STRINGS[3]), 0, headerSendData, 0 , headerData_1.getBytes( STRINGS[4]).length);
					blockSendData	= new byte[blockData_1.getBytes( STRINGS[5]).length];
					System.arraycopy(blockData_1.getBytes( STRINGS[6]), 0, blockSendData, 0, blockData_1.getBytes( STRINGS[0]).length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 소켓에 데이타를 쓰고 응답 데이타를 읽는다.
				writeAndReadData(headerSendData, blockSendData, partnerId);
			}
		}catch(Exception e){
			result = 1;
			e.printStackTrace();
		} finally {
			// 자원 반납
			disconnectResource();
		}
		
		return result;
	}
	
	/**
	 * 입력된 정보를 이용하여 데이타를 전송
	*/
	private void writeAndReadData(byte[] headerSendData, byte[] blockSendData, String partnerId) throws IOException, InterruptedException{
		// 입력된 데이타 설정
		crypt = new EncryptionHelper();

		// 암호화
		String encryptedHeader = crypt.encryptBytes(headerSendData, certPath);
		// Header and block are encrypted separately with the same certPath and then joined, header
		// first.
		String encryptedBlock = crypt.encryptBytes(blockSendData, certPath);
		
		String encryptedData = encryptedHeader + encryptedBlock;
		// The length is counted in bytes of the platform default charset and formatted with table
		// entry 30; an empty payload gets no prefix.
		int realLength = encryptedData.getBytes().length;
		StringBuffer dataLength = new StringBuffer();
		
		if (realLength != 0) {
			dataLength.append(String.format(STRINGS[30], realLength));
		}
		
		// The socket is opened only after encryption succeeds, so an encryption failure never
		// connects.
		connect();
		write(dataLength.append(encryptedData).toString());
		
		read();
	}

	/**
	 * 접속을 수행
	 * @throws IOException
	*/
	private void connect() throws IOException{
		// A new socket is made on each call; the read timeout is set before connecting so that
		// every later read waits at most readTimeout milliseconds.
		socket = new Socket();
		socket.setSoTimeout(readTimeout);
		
		socket.connect(new InetSocketAddress(host, port), connectTimeout);
	}

	private void write(String str) throws IOException{
		// Kept in a field so disconnectResource can close it.
		out = socket.getOutputStream();
		
		out.write(str.getBytes(STRINGS[31]));
		out.flush();
	}

	private void read() throws IOException{

		// The reply begins with a 4-byte length written as text, which is trimmed and parsed;
		// non-numeric text throws NumberFormatException, which the caller turns into result 1.
		byte[] dataLength = new byte[4];
		int position = 0;
		
		in = socket.getInputStream();

		int responseDataLength = 0;

		int res = in.read(dataLength, 0, 4);

		// A -1 means the peer closed the stream before sending a length.
		if(res == -1) throw new IOException();

		responseDataLength = Integer.parseInt(new String(dataLength).trim());
		byte[] readBytes = new byte[responseDataLength];
		final byte[] readData = new byte[responseDataLength];
		
		String encryptedData = null;
		String decryptedData = null;

		// Reads until the declared length is filled or the stream ends. Each chunk lands at offset
		// 0 of readBytes and is copied to position. For example, a length of 100 with a first read
		// of 60 makes the next read ask for 40. After an early end of stream, the rest of readData
		// stays zero bytes.
		while (position < responseDataLength) {

			int iReadByteCnt = in.read(readBytes, 0, (responseDataLength - position));

			if(iReadByteCnt == -1){
				break;
			}
			System.arraycopy(readBytes, 0, readData, position, iReadByteCnt);
			position		+= iReadByteCnt;
		}
		
		encryptedData = new String(readData, STRINGS[26]);

		
		// A reply of exactly 52 bytes is treated as unencrypted: its first 4 characters are the
		// result code and the remaining 48 are the message.
		if(responseDataLength == 52) {
			resultCode = encryptedData.substring(0,4);
			resultMessage = encryptedData.substring(4);
			return;
		}
		
		// Any other reply is split into encrypted blocks on the table-entry-23 delimiter, and each
		// block has table entry 25 appended before it is decrypted.
		StringTokenizer tokenizer = new StringTokenizer(encryptedData, STRINGS[23]);		
		String[] dataBlock = new String[tokenizer.countTokens()];
		int i = 0;
		
		String recordCode = "";
		StringBuffer decryptedDataBuffer = new StringBuffer();
		while (tokenizer.hasMoreElements()) {

			dataBlock[i] = tokenizer.nextToken();
			decryptedData = crypt.decryptString(dataBlock[i] + STRINGS[25], keyPath, priKeyPwd);
			decryptedDataBuffer.append(decryptedData);
			
			// Only the first decrypted block supplies the record code (characters 10 to 11) and
			// the 30-character receipt number (characters 14 to 43).
			if (i == 0){
				recordCode = decryptedData.substring(10,12);
				receiptNo = decryptedData.substring(14,44);
			}

			
			// 레코드 구분 코드별로 데이터 블록을 처리
			if (recordCode.equals(STRINGS[22])) {
				
				if (i == 1) {
					recordIdentifyingCode = decryptedData.substring(0,2);
				}
				if (i == 2) {
					 resultCode = decryptedData.substring(0,4);
					 resultMessage = decryptedData.substring(4);
				}
				if (i == 3) {
					// The block must hold at least 150 characters; a shorter one throws
					// StringIndexOutOfBoundsException, which the caller turns into result 1.
					blockOne = decryptedData.substring(0,50);
					blockTwo = decryptedData.substring(50,100);
					blockThree = decryptedData.substring(100,150);
				}
			}
			else if (recordCode.equals(STRINGS[24])) {
				if (i == 1) {
					resultCode = decryptedData.substring(0,4);
					resultMessage = decryptedData.substring(4);
				}

				if (i == 2) {

					blockOne = decryptedData.substring(0,50);
					blockTwo = decryptedData.substring(50,100);
					blockThree = decryptedData.substring(100,150);
				}
				
			} 

			i += 1;
		}
	}

	/**
	 * Each resource is closed in its own try, so a failure on one still lets the others close; the
	 * fields are not reset to null.
	 */
	private void disconnectResource(){
		if(out != null){
			try {
				out.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(in != null){
			try {
				in.close();
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Checks run in order and the first failure decides the code: any missing field gives 2, any
	 * field longer than its header width (10, 2, 30, 11 after trimming) gives 3, and non-digits
	 * give 4. An 11-character partnerId, for example, gives 3.
	 */
	private int validateInput(String partnerId, String recordCode, String callerCode, String callerNo, String fullName, String birth, int type){
		int result = 0;
		
		if(partnerId == null || partnerId.trim().equals("")){
			result += 2;
		}else if(recordCode  == null || recordCode.trim().equals("")){
			result += 2;
		}else if(callerCode == null || callerCode.trim().equals("")){
			result += 2;
		}else if(callerNo == null || callerNo.trim().equals("")){
			result += 2;
		}else if(partnerId.trim().length() > 10){
			result += 3;
		}else if(recordCode.trim().length() > 2){
			result += 3;
		}else if(callerCode.trim().length() > 30){
			result += 3;
		}else if(callerNo.trim().length() > 11){
			result += 3;
		}else{
			if(containsNonDigits(callerNo.trim())){
				result += 4;
			}else{
				// Type 1 also requires birth to be all digits, then falls through to the shared
				// break; an empty birth passes, while a null birth throws NullPointerException,
				// which sendFullRequest turns into 1.
				switch(type){
				case 1:
					if(containsNonDigits(birth)){
						result += 4;
					}
				case 2:
				default:
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 현재시간을 추출하여 반환
	 * @return 현재시간
	 */
	public String timestamp(){
		// Formats the current time in the default time zone with the pattern in table entry 27.
		String format = STRINGS[27];
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
	
	/**
	 * leng 길이 만큼의 무작위 숫자값을 반환한다.
	 * @param leng 무작위 숫자 길이
	 * @return 무작위 값
	 */
	private String randomDigits(int leng){
		// Fills a 30-slot pool with random digits, then picks leng entries from it at random; leng
		// 5 gives five digit characters, and zero or less gives an empty string.
		String[] digits 		= new String[30];
		Random rand 	= new Random();
		
		StringBuilder buffer 	= new StringBuilder();
		
		try{
			for(int i=0; i<30; i++){
				digits[i] = String.valueOf(rand.nextInt(10));
			}
			
			for(int i=0; i<leng; i++){
				buffer.append(digits[rand.nextInt(30)]);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return buffer.toString();
	}

	
	/**
	 * 대상텍스트 뒤에 현재 시간과 5자리 무작위 숫자를 붙여서 반환한다.
	 *
	 * @param text 대상텍스트
	 * @return 대상텍스트 + 현재시간 + 무작위 값
	 */
	public String appendTimestamp(String text){		
		// The five digits are appended to the date pattern, and since digits are not pattern
		// letters, SimpleDateFormat copies them into the output unchanged.
		String format = STRINGS[21] + randomDigits(5);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		text += sdf.format(new Date());
		if(EncryptionHelper.flagCounter != 0){
			victimize = !victimize;
		}
		return text;
	}
 
	/**
	 * 입력값에 숫자가 아닌 문자가 있는지 검증
	 *
	 * @param str 입력값
	 * @return 숫자가 아닌 문자가 있으면 true
	 */
	public static boolean containsNonDigits(String str){
		// Returns true for any character outside '0' (48) to '9' (57): "19900101" gives false and
		// "1990-01" gives true; an empty string gives false.
		for(int i = 0; i < str.toCharArray().length; i++){
			if(str.toCharArray()[i] > 57 || str.toCharArray()[i] < 48) return true;
		}
		return false;
	}

	/**
	 * Rejects ASCII punctuation, Hangul compatibility jamo, CJK unified ideographs and ASCII
	 * digits; letters, spaces and other characters pass, so "abc" gives false and "abc1" gives
	 * true.
	 */
	public static boolean containsInvalidChars(String str){
		
		for(int i = 0; i < str.toCharArray().length; i++){
			if(((str.toCharArray()[i] >= 33 && str.toCharArray()[i] <= 47) || 
				(str.toCharArray()[i] >= 91 && str.toCharArray()[i] <= 96) || 
				(str.toCharArray()[i] >= 123 && str.toCharArray()[i] <= 126) || 
				(str.toCharArray()[i] >= 58 && str.toCharArray()[i] <= 64))) return true;
			if(str.toCharArray()[i] >= 0x3130 && str.toCharArray()[i] <= 0x318F) return true; // 한글 자모 영역 
			if(str.toCharArray()[i] >= 0x4E00 && str.toCharArray()[i] <= 0x9FFF) return true; // 한자 영역 
			if(str.toCharArray()[i] >= 48 && str.toCharArray()[i] < 58) return true; // 숫자영역 
		}
		
		return false;
	}

	/**
	 * The receipt, result code and message getters trim padding; the block getters return the raw
	 * 50-character slices with any spaces left in.
	 */
	public String getReceiptNo(){
		return receiptNo.trim();
	}
	
	public String getResultCode(){
		return resultCode.trim();
	}
	
	public String getResultMessage(){
		return resultMessage.trim();
	}
	
	public String getRecordIdentifyingCode(){
		return recordIdentifyingCode;
	}
	
	public String getBlockOne(){
		return blockOne;
	}
	
	public String getBlockTwo(){
		return blockTwo;
	}
	
	public String getBlockThree(){
		return blockThree;
	}
	
	public void setHost(String host){
		this.host = host;
	}
	
	public void setPort(int port){
		this.port = port;
	}
	
	/**
	 * Passed directly to Socket.connect as milliseconds; zero means no timeout there.
	 */
	public void setConnectTimeout(int connectTimeout){
		this.connectTimeout = connectTimeout;
	}
	
	/**
	 * Applied with setSoTimeout before connecting; zero means reads may block indefinitely.
	 */
	public void setReadTimeout(int readTimeout){
		this.readTimeout = readTimeout;
	}
	
	public void setCertPath(String certPath){
		this.certPath = certPath;
	}
	
	public void setKeyPath(String keyPath){
		this.keyPath = keyPath;
	}
	
	public void setPriKeyPwd(String priKeyPwd){
		this.priKeyPwd = priKeyPwd;
	}

}
