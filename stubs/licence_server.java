// Stand-in for the licence server that AccountActivity.KeyChecker asks on port 8996: it reads the
// two writeUTF strings of a request and always answers false. stubs/device starts it on 127.0.0.1.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class licence_server {
	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(8996, 50, InetAddress.getLoopbackAddress());
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				in.readUTF();
				in.readUTF();
				new DataOutputStream(socket.getOutputStream()).writeBoolean(false);
			} catch (Exception e) {
			}
		}
	}
}
