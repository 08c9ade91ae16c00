package com.raltano.export.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Makes an export call from a servlet in embedded Jetty, on 127.0.0.1 and a port the OS picks,
 * and returns the downloaded body.
 */
class Download {

	interface Export {
		void to(HttpServletResponse response) throws Exception;
	}

	static byte[] body(final Export export) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
				try {
					export.to(resp);
				} catch (Exception e) {
					// An exception from the callback makes Jetty answer with an error status, so
					// getInputStream below throws and body fails instead of returning partial
					// bytes.
					throw new ServletException(e);
				}
			}
		}), "/export");
		server.setHandler(context);
		server.start();
		try {
			// Port 0 lets the OS choose the port, and the real port can only be read after start.
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/export").openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; an empty response gives a
			// zero-length array.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Stopping in finally releases the port even when the request or the copy throws.
			server.stop();
		}
	}

	static HSSFWorkbook workbook(Export export) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(body(export)));
	}
}
