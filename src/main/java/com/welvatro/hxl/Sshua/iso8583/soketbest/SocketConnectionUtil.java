/*
 * Sends a prebuilt request over a new TCP socket and reads a reply prefixed with a two-byte
 * length. It then drops the header and parses the rest with ISO8583Utils.fromISO8583. Every
 * failure is reported through the returned Response8583, with isSuccess false and a message,
 * instead of being thrown. Only a completed parse returns success.
 */
package com.welvatro.hxl.Sshua.iso8583.soketbest;

import com.welvatro.hxl.Sshua.iso8583.entity.ISO8583Utils;
import com.welvatro.hxl.Sshua.iso8583.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Map;

public class SocketConnectionUtil {

	public static ISO8583Utils.Response8583 soketconnection(byte[] entit) {
		ISO8583Utils utils = new ISO8583Utils();
		ISO8583Utils.Response8583 response8583 = new ISO8583Utils.Response8583();
		try {

			// Errors while creating the socket reach the outer handlers; errors while writing or
			// reading reach the inner ones.
			Socket sk = new Socket("", 8500);

			// Any blocking read that waits longer than 30 seconds throws SocketTimeoutException.
			sk.setSoTimeout(30000);
			try {
				OutputStream soos = sk.getOutputStream();
				soos.write(entit);

				soos.flush();

				InputStream instr;
				try {

					instr = sk.getInputStream();

					ByteArrayOutputStream bodyData = new ByteArrayOutputStream();

					byte bb = (byte) instr.read();

					bodyData.write(bb);

					byte bb2 = (byte) instr.read();

					bodyData.write(bb2);

					// 前两个字节为报文长度
					byte[] bt9583 = new byte[] { bb, bb2 };
					// The body length comes from the two prefix bytes, which also stay at the
					// front of bodyData.
					int dataLen = ByteUtils.bytesToInt2B(bt9583);
					System.out.println(""+dataLen);
					for (int i = 0; i < dataLen; i++) {
						int bbdada = instr.read();
						// A -1 means the stream ended before dataLen bytes arrived; the exception
						// is caught at the end of this try block, and the method returns a
						// failure.
						if (bbdada == -1) {
							throw new java.net.UnknownServiceException(
									"数据返回有误");
						}
						bodyData.write(bbdada);
						byte[] bbbc = bodyData.toByteArray();
						ByteUtils.printHexStr(bbbc);
					}
					sk.close();

					// The count includes the two length bytes, so the 13 bytes skipped below
					// include them too.
					if (bodyData.toByteArray().length < 13) {

						throw new java.net.UnknownServiceException(
								"数据返回有误");
					}
					System.out.println(""
							+ ByteUtils.getHexStr(bodyData.toByteArray()));
					// 跳过前13字节的报文头
					byte[] data = ByteUtils.subArray(bodyData.toByteArray(),
							13, -1);
					Map<Integer, String> response = utils.fromISO8583(data);

					response8583.setResponse(response);
					response8583.setIsSuccess(true);
					return response8583;
				} catch (UnknownServiceException e) {
					response8583.setIsSuccess(false);
					response8583.setMessage(e.getMessage());
					System.out.println(e.getMessage());
				}
			} catch (UnknownHostException e) {
				response8583.setIsSuccess(false);
				response8583.setMessage("地址无法解析");
				System.out.println("地址无法解析");
			} catch (SocketTimeoutException e) {
				response8583.setIsSuccess(false);
				response8583.setMessage("");
				System.out.println("");
			} catch (IOException e) {
				response8583.setIsSuccess(false);
				response8583.setMessage("");
				System.out.println("");
			}
		} catch (UnknownHostException e1) {
			response8583.setIsSuccess(false);
			response8583.setMessage("地址无法解析");
			System.out.println("地址无法解析");
		} catch (SocketTimeoutException e1) {
			response8583.setIsSuccess(false);
			response8583.setMessage("");
			System.out.println("");
		} catch (IOException e1) {
			response8583.setIsSuccess(false);
			response8583.setMessage("");
			System.out.println("");
		}
		return response8583;
	}
}
