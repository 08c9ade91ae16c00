/*
 * Starts an embedded Jetty server on the loopback address that answers GET /users with a
 * spreadsheet download. Each request builds an ordered map from User property names to column
 * headings and passes two sample users to ExportExcelUtils.exportExcel, which writes into the
 * response. main prints a curl command for the URL and then blocks until the server stops.
 */
package com.raltano.export;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.raltano.export.util.ExportExcelUtils;

/**
 * Example: a servlet in embedded Jetty on 127.0.0.1 that downloads a few users as users.xls.
 * The port is the system property example.port, 8080 when unset.
 */
public class ExportExample {

	public static void main(String[] args) throws Exception {
		// A port value that is not a number makes parseInt throw before any server is created.
		int port = Integer.parseInt(System.getProperty("example.port", "8080"));
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// LinkedHashMap keeps insertion order, so the columns come out as name, age,
				// birthday; each key must match a getter on User.
				LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
				columns.put("name", "姓名");
				columns.put("age", "年龄");
				columns.put("birthday", "生日");
				try {
					// GregorianCalendar months are zero-based, so 2 is March and 10 is November;
					// checked exceptions are wrapped because this doGet declares only IOException.
					ExportExcelUtils.exportExcel(response, "users", "会员名单", Arrays.asList(
							new User("张三", 30, new GregorianCalendar(1994, 2, 1).getTime()),
							new User("李四", 25, new GregorianCalendar(1999, 10, 20).getTime())),
							columns, "yyyy-MM-dd");
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}), "/users");
		server.setHandler(context);
		server.start();
		System.out.println("curl -o users.xls http://127.0.0.1:" + port + "/users");
		// join keeps main alive while the server runs, so the process stays up to serve requests.
		server.join();
	}
}
