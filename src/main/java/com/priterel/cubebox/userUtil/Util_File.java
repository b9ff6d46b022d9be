/*
 * Instance helpers that read a whole file into a byte array and write a prefix of a byte array to
 * a file, reporting failure by null or false.
 */
package com.priterel.cubebox.userUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Util_File {

    public byte[] read(String path)
    {
        return read(new File(path));
    }
    public byte[] read(File file)
    {
        // A missing file gives null; on a read error the trace is printed and the buffer is still
        // returned.
        if( !file.exists())
            return null;

        byte[] buff =  new byte[(int)file.length()];
        try {
            FileInputStream fis = new FileInputStream(file);
            fis.read(buff);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }

    public boolean write(String path ,byte[] buff ,int len)
    {
        return write(new File(path), buff, len);
    }
    public boolean write(File file ,byte[] buff ,int len)
    {
        boolean r = false;
        try
        {
            // Overwrites any existing file; true only if writing the first len bytes and closing
            // succeed.
            FileOutputStream out = new FileOutputStream(file);
            out.write(buff,0,len);
            out.close();
            r = true;
        }	catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }
}
