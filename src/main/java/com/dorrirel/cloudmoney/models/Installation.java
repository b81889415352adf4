/*
 * Returns one random UUID string per install: the first call writes it to a file in the app's
 * files directory if none exists, and later calls return the cached copy, so the file is read at
 * most once per process.
 */
package com.dorrirel.cloudmoney.models;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 本次安裝的唯一編號，第一次取用時產生並存在App的檔案中
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) {
		// synchronized keeps two threads from creating and reading the file at the same time.
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				// Reads the whole file back, so the id is exactly the bytes written; any I/O
				// failure becomes an unchecked RuntimeException.
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
