/*
 * Persists one registration record as a single encoded line in a .synctoken folder under the app's
 * files directory. saveRegistration writes a lock file holding a timestamp, rewrites the token
 * file through TokenCodec, then empties the lock; readToken reverses the encoding and rebuilds a
 * RegistrationInfo. Both file names start with keyOf, and I/O and parse errors are caught, so
 * callers see null on a failed read and nothing on a failed write. md5 and toHex are standalone
 * helpers for uppercase hex digests.
 */
package com.draranex.pocketoffice.tools.registration;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;

public class RegistrationStore {

    /**
     * Only the token file is consulted; the result is whatever readToken returns, null included.
     */
    public static RegistrationInfo loadRegistration(Context context) {
        RegistrationInfo sdcardInfo = readToken(context);
        Log.d("LoginUtils", "prefInfo : " + null + ",sdcardInfo : " + sdcardInfo);
        return sdcardInfo;
    }

    /**
     * Returns 32 uppercase hex characters over the default-charset bytes; any exception, such as
     * one from null data, is logged and gives null.
     */
    public static String md5(String data) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(data.getBytes());
            return toHex(instance.digest());
        } catch (Exception ex) {
            Log.e("LoginUtils", "catch Exception.", ex);
            return null;
        }
    }

    /**
     * Each byte becomes two table characters, high nibble first; byte -85 masks to 171 = 0xAB and
     * yields "AB".
     */
    private static String toHex(byte[] data) {
        char[] table = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        char[] chars = new char[data.length * 2];

        for (int i = 0; i < data.length; i++) {
            int value = data[i] & 0xFF;
            chars[i * 2] = table[value >>> 4];
            chars[i * 2 + 1] = table[value & 0xF];
        }
        return new String(chars);
    }

    /**
     * Rewrites the stored record with an empty user id, keeping the other five fields; does
     * nothing when no valid record can be read.
     */
    public static void refresh(Context context) {
        RegistrationInfo info = readToken(context);
        if (info != null) {
            saveRegistration(context, new RegistrationInfo(
                    "",
                    info.getTmsi(),
                    info.getOsType(),
                    info.getAppVersion(),
                    info.getOsVersion(),
                    info.getPhoneType()
            ));
        }
    }

    /**
     * The lock carries the write time while the token is rewritten and is emptied, not deleted,
     * once writeToken returns, whether or not that write succeeded.
     */
    public static void saveRegistration(Context context, RegistrationInfo info) {
        writeLock(context);
        writeToken(context, info);
        clearLock(context);
    }

    /**
     * Creates missing parent folders and the file; returns false only if createNewFile throws, and
     * ignores the result of mkdirs.
     */
    private static boolean ensureFile(Context context, String name) {
        boolean exists = true;
        String path = fullPath(context, name);
        File file = new File(path);

        if (!file.exists()) {
            try {
                File dir = file.getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file.createNewFile();
                exists = true;
            } catch (IOException e) {
                exists = false;
            }
        }
        return exists;
    }

    private static String fullPath(Context context, String name) {
        return getTokenDir(context) + name;
    }

    /**
     * Joins the six fields with tabs in the order readToken expects, encodes the line and
     * overwrites the file, since FileOutputStream opens without append; a null field is appended
     * as the text "null".
     */
    private static void writeToken(Context context, RegistrationInfo info) {
        long start = System.currentTimeMillis();
        FileOutputStream fos = null;

        try {
            String path = fullPath(context, keyOf(context) + "token.txt");
            ensureFile(context, keyOf(context) + "token.txt");
            fos = new FileOutputStream(path);

            StringBuilder sb = new StringBuilder();
            sb.append(info.getUserId()).append('\t');
            sb.append(info.getTmsi()).append('\t');
            sb.append(info.getOsType()).append('\t');
            sb.append(info.getAppVersion()).append('\t');
            sb.append(info.getOsVersion()).append('\t');
            sb.append(info.getPhoneType());

            String encoded = TokenCodec.encode(sb.toString());
            fos.write(encoded.getBytes());
            fos.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }
        long elapsed = System.currentTimeMillis() - start;
        Log.d("LoginUtils", "save to sdcard time : " + elapsed);
    }

    /**
     * Ignores context and returns the decimal hash of the same constant each time, so the file
     * name prefix never varies.
     */
    static String keyOf(Context context) {
        return String.valueOf("CCTalk".hashCode());
    }

    /**
     * Accepts the record only when the decoded text splits into exactly six tab-separated parts;
     * split drops trailing empty strings, so an empty phone type gives five parts and null. A
     * missing file or a non-numeric tmsi or osType also returns null.
     */
    public static RegistrationInfo readToken(Context context) {
        File file = new File(fullPath(context, keyOf(context) + "token.txt"));
        BufferedReader reader = null;
        RegistrationInfo info = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[512];
            int len;

            while ((len = reader.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }

            String decoded = TokenCodec.decode(sb.toString());
            String[] parts = decoded.split("\t");

            if (parts != null && parts.length == 0x6) {
                info = new RegistrationInfo(parts[0x0], Long.parseLong(parts[0x1]), Integer.valueOf(parts[0x2]), parts[0x3],
                        parts[0x4], parts[0x5]);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                }
            }
        }
        return info;
    }

    private static String getFilesDirPath(Context context) {
        String path = context.getFilesDir().getAbsolutePath();

        if (path.endsWith(File.separator)) {
            path = path.substring(0x0, path.length() - 0x2);
        }
        return path;
    }

    /**
     * Ends with a separator so fullPath can append a bare file name.
     */
    private static String getTokenDir(Context context) {
        return getFilesDirPath(context) + File.separator + ".synctoken" + File.separator;
    }

    private static void writeLock(Context context) {
        FileOutputStream fos = null;
        try {
            String path = fullPath(context, keyOf(context) + "lock.txt");
            fos = new FileOutputStream(path);
            fos.write(String.valueOf(System.currentTimeMillis()).getBytes());
            fos.flush();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    /**
     * Opening and closing a FileOutputStream truncates an existing lock to zero bytes; a missing
     * lock stays missing.
     */
    private static void clearLock(Context context) {
        File file = new File(fullPath(context, keyOf(context) + "lock.txt"));
        if (file.exists()) {
            try {
                new FileOutputStream(file).close();
            } catch (IOException e) {
            }
        }
    }
}
