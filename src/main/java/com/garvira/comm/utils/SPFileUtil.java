/*
 * Static Android helpers for storage paths, assets, plain files, private serialized objects, file
 * and tree copies, APK archive metadata, keystore checks and the storage permission request. Most
 * I/O methods catch their own exceptions. They report failure as null, false, an empty buffer or
 * nothing, so callers must check results instead of expecting throws. dumpLogcat does its work on
 * a new thread and hands the result to the main thread through SPIntentUtil.runOnMainThread.
 * readAssetsText, readAssetsBitmapWithSize, loadApkInfo(PackageManager, String) and
 * copyFileOrDirectory are thin layers over readAssetsBin, readAssetsBitmap, the other loadApkInfo
 * and copyFile.
 */
package com.garvira.comm.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.entry.SPApkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;

public class SPFileUtil
{
    /**
     * Request code given to ActivityCompat.requestPermissions, so the activity's permission result
     * for this request arrives with code 1.
     */
    private static final int    REQUEST_EXTERNAL_STORAGE = 1 ;
    /**
     * Both storage permissions are requested together, even though only the write permission is
     * checked before asking.
     */
    @SuppressLint("InlinedApi")
    private static String[]    PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE } ;
    /**
     * 尝试将LOGCAT写入SD卡文件。
     */
    public static void dumpLogcat(final String filename, final SPRunnable<String> postTask)
    {
        // Running logcat and copying its output blocks, so it happens on a new thread and
        // dumpLogcat returns at once.
        new Thread()
        {
            @Override
            public void run()
            {
                String    filepath = new File( getSdCardPath() + "/" + filename ).getAbsolutePath() ;
                // Removes any earlier dump so the exists check further down reflects only what
                // this run wrote.
                new File( filepath ).delete() ;
                try
                {
                    // "-d" dumps the current log buffer and exits, so the read loop reaches end of
                    // stream. "--pid" keeps only this process's lines.
                    Process                process = Runtime.getRuntime().exec( new String[]{"logcat", "-d", "--pid="+android.os.Process.myPid()} );
                    BufferedReader    in = new BufferedReader(new InputStreamReader( process.getInputStream() ));
                    PrintWriter        outs = new PrintWriter(filepath) ;
                    String                line ;
                    while( (line=in.readLine()) != null )
                        outs.println( line );
                    outs.close() ;
                    in.close() ;
                } catch ( Exception e )
                {
                }
                // postTask gets the file path, or null when no file was written, and is then
                // queued to run on the main thread.
                if ( postTask != null )
                {
                    postTask.setUserObject( new File( filepath ).exists() ? filepath : null );
                    SPIntentUtil.runOnMainThread( postTask, 10 );
                }
            }
        }.start();
    }
    /**
     * 获取当前的外部存储卡路径。
     */
    public static String getSdCardPath()
    {
        // Returns the primary storage root only when it is mounted, read-write or read-only;
        // otherwise null, so callers must null-check.
        String       exter_state = Environment.getExternalStorageState() ;
        if ( Environment.MEDIA_MOUNTED.equals( exter_state )
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals( exter_state ) )
            return Environment.getExternalStorageDirectory().getAbsolutePath() ;
        else
            return null ;
    }
    /**
     * 获取SDCard外的SDCard路径，通常用于外置TF卡。
     */
    public static String    getExtSdCardPath( Context context )
    {
        // Tries three sources in order: entries under /storage/, a fixed list of known mount
        // points, and the second app-specific external directory. Returns null when primary
        // storage is not mounted, nothing qualifies, or anything throws.
        try
        {
            String                exter_state = Environment.getExternalStorageState() ;
            String                sdpath = null ;
            String                extpath ;
            File[]                files ;
            File                file ;
            List<String>        sdlist ;
            if ( Environment.MEDIA_MOUNTED.equals( exter_state )
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals( exter_state ) )
            {
                sdpath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
                // For example, with sdpath "/storage/emulated/0", "/storage/emulated" is skipped
                // because sdpath starts with it. A readable "/storage/sdcard1" would be returned
                // right away.
                files = new File( "/storage/" ).listFiles() ;
                if ( files != null )
                {
                    for ( File f : files )
                    {
                        extpath = f.getAbsolutePath() ;
                        if ( !extpath.equalsIgnoreCase( sdpath ) && !sdpath.startsWith( extpath )
                                && f.isDirectory() && f.canRead() )
                            return f.getAbsolutePath() ;
                    }
                }
                // Fallback mount points, tried only when the /storage/ scan found nothing.
                sdlist = new ArrayList<String>() ;
                sdlist.add( "/storage/extSdCard" );
                sdlist.add("/mnt/external_sd");
                sdlist.add("/mnt/ext_sd");
                sdlist.add("/mnt/external");
                sdlist.add("/mnt/extSdCard");
                sdlist.add("/mnt/sdcard2");
                // Index 0 of getExternalFilesDirs is the primary volume, so index 1 is the first
                // secondary one. It is a null entry when that volume is unavailable.
                if ( context != null && Build.VERSION.SDK_INT >= 19 )
                {
                    files = probeStorage( context ) ;
                    if ( files != null && files.length > 1 && files[ 1 ] != null )
                        sdlist.add( files[ 1 ].getAbsolutePath() );
                }
                for ( String path : sdlist )
                {
                    file = new File( path ) ;
                    // canWrite alone is not trusted. The path passes only if a uniquely named,
                    // time-stamped directory can actually be created in it and is then removed.
                    if ( file.isDirectory() && file.canWrite() )
                    {
                        file = new File( path, ".test_" + System.currentTimeMillis() ) ;
                        // Clears a leftover entry with the same name so mkdirs reports a real
                        // creation.
                        file.delete() ;
                        if ( file.mkdirs() )
                        {
                            file.delete() ;
                            return path ;
                        }
                    }
                }
            }
        } catch ( Exception e )
        {
        }
        return null ;
    }
    @TargetApi(19)
    public static File[]    probeStorage( Context context )
    {
        // getExternalFilesDirs exists from API 19, so older devices get null. @TargetApi only
        // silences the lint check.
        return Build.VERSION.SDK_INT >= 19 ? context.getExternalFilesDirs( null ) : null ;
    }
    /**
     * 返回规范化的路径。
     */
    public static String realpath( String filepath )
    {
        // java.io.File normalises separators, e.g. "/a//b/" becomes "/a/b". Null and empty input
        // are returned unchanged.
        if ( !TextUtils.isEmpty( filepath ) )
            return new File( filepath ).getPath() ;
        else
            return filepath ;
    }

    /**
     * 获取文件MIME类型。
     */
    public static String getMimeType( String path )
    {
        if ( !TextUtils.isEmpty( path ) && path.startsWith( "/" ) )
            path = "file://" + path ;
        String        ext = MimeTypeMap.getFileExtensionFromUrl( path ) ;
        String        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension( ext ) ;
        // Unknown or missing extensions fall back to "text/html".
        if ( type == null )
            type = "text/html" ;
        return type ;
    }

    /**
     * 向文件追加内容。
     */
    public static boolean appendFile( String filepath, byte[] data )
    {
        // data must be non-null, since its length is read before the guarded call. The whole array
        // is written.
        return appendFile( filepath, data, 0, data.length ) ;
    }
    /**
     * 向文件追加内容。
     */
    public static boolean appendFile( String filepath, byte[] data, int offset, int count )
    {
        try
        {
            File            file = new File( filepath ) ;
            if ( !file.exists() )
                file.createNewFile() ;
            // "rwd" mode writes each update's content synchronously to the storage device.
            RandomAccessFile raf = new RandomAccessFile( file, "rwd" ) ;
            // Positioning at the current length makes the write an append.
            raf.seek( file.length() );
            // A count of 0 means "the rest of the array from offset", e.g. offset 4 on a 10-byte
            // array writes 6 bytes.
            raf.write( data, offset, count == 0 ? data.length-offset : count );
            raf.close() ;
            return true ;
        } catch ( Exception ex )
        {
            // False on any failure, including a missing parent directory or an out-of-range offset
            // or count.
            return false ;
        }
    }

    /**
     * 读取APK中Assets文件的内容，建议仅读取小文本文件使用。
     */
    public static String readAssetsText( Context context, String filepath )
    {
        // Decodes with the platform default charset. A missing asset gives "" because
        // readAssetsBin returns an empty buffer.
        return readAssetsBin( context, filepath ).toString() ;
    }
    /**
     * 读取APK中Assets文件的内容到二进制缓存。
     */
    public static ByteArrayOutputStream readAssetsBin( Context context, String filepath )
    {
        // Never returns null. On a read error the buffer holds whatever was read before the
        // failure.
        ByteArrayOutputStream    baos = new ByteArrayOutputStream() ;
        InputStream                ins = null ;
        try
        {
            ins = context.getAssets().open( filepath ) ;
            BufferedInputStream    bis = new BufferedInputStream( ins ) ;
            byte[]                bytes = new byte[ 1024 ] ;
            int                    len ;
            while( true )
            {
                len = bis.read( bytes ) ;
                if ( -1 == len )
                    break ;
                baos.write( bytes, 0, len );
            }
            bis.close() ;
        } catch ( Exception ex )
        {

        } finally
        {
            // Closes the underlying asset stream even when reading threw before bis.close() was
            // reached.
            try
            {
                if ( ins != null )
                    ins.close() ;
            } catch ( Exception exx )
            {
                PLog.v( exx ) ;
            }
        }
        return baos ;
    }
    /**
     * 从assets读取指定文件的图形。
     */
    public static Drawable    readAssetsDrawable( Context context, String filepath )
    {
        Drawable    d = null ;
        try
        {
            InputStream    ins = context.getAssets().open( filepath ) ;
            try
            {
                // Returns null on any failure, including a missing asset or undecodable data.
                d = Drawable.createFromStream( ins, null );
            } finally
            {
                ins.close() ;
            }
        } catch ( Exception ex )
        {
        }
        return d ;
    }
    /**
     * 从assets读取指定文件的图形。
     */
    public static Bitmap    readAssetsBitmap( Context context, String filepath )
    {
        Bitmap    b = null ;
        try
        {
            InputStream    ins = context.getAssets().open( filepath ) ;
            try
            {
                // decodeStream yields null for data it cannot decode, and that null is returned as
                // is.
                b = BitmapFactory.decodeStream( ins );
            } finally
            {
                ins.close() ;
            }
        } catch ( Exception ex )
        {
        }
        return b ;
    }
    /**
     * 从assets读取指定文件的图形，并按照指定的大小进行缩放。
     */
    public static Bitmap    readAssetsBitmapWithSize( Context context, String filepath, int wpx, int hpx )
    {
        Bitmap    ret = null ;
        try
        {
            Bitmap    b = readAssetsBitmap( context, filepath ) ;
            if ( b != null )
            {
                // An exact size match returns the decoded bitmap itself. Otherwise it is scaled
                // with filtering and the source is recycled, so only the scaled copy stays alive.
                if ( b.getWidth() == wpx && b.getHeight() == hpx )
                    ret = b ;
                else
                {
                    ret = Bitmap.createScaledBitmap( b, wpx, hpx, true ) ;
                    b.recycle();
                }
            }
        } catch ( Exception ex )
        {
        }
        return ret ;
    }

    /**
     * 从指定的APK包名中读取APP信息。
     */
    public static SPApkInfo loadApkInfo( PackageManager pkgmgr, String apkpath )
    {
        // apkpath is set first because loadApkInfo reads the archive from it. Fields stay at their
        // defaults if parsing fails.
        SPApkInfo            apk = new SPApkInfo() ;

        apk.apkpath = apkpath ;
        loadApkInfo( apk, pkgmgr ) ;
        return apk ;
    }
    public static void    loadApkInfo( SPApkInfo apk, PackageManager pkgmgr )
    {
        try
        {
            // getPackageArchiveInfo gives null for an unparsable file. The resulting exception is
            // swallowed, leaving apk partly filled.
            PackageInfo            pi = pkgmgr.getPackageArchiveInfo( apk.apkpath, 0 ) ;
            ApplicationInfo        appInfo = pi.applicationInfo;

            // Points the application info's public resources at the archive file so label and icon
            // are read from it.
            appInfo.publicSourceDir = apk.apkpath ;
            apk.pkgname = appInfo.packageName ;
            apk.appname = appInfo.loadLabel( pkgmgr ).toString() ;
            apk.icon = appInfo.loadIcon( pkgmgr ) ;
            apk.desc = appInfo.loadDescription( pkgmgr ) ;
            // An absent description becomes "" so callers need no null check.
            if ( apk.desc == null )
                apk.desc = "" ;
        } catch ( Exception e )
        {
        }
    }

    /**
     * 将指定数据保存到指定的文件中。
     */
    public static void writeFile( String filename, byte[] data )
    {
        try
        {
            // Opening without append mode truncates an existing file. Errors are only logged and
            // never reported to the caller.
            FileOutputStream       fos = new FileOutputStream( filename );
            fos.write( data ) ;
            fos.close() ;
        } catch ( Exception ex )
        {
            PLog.i( ex.getLocalizedMessage() ) ;
            PLog.v( ex ) ;
        }
    }

    /**
     * 将指定文件中的数据读入内存。
     */
    public static byte[] readFile( String filename )
    {
        // Always returns an array: an empty one for a missing file, or the bytes read before an
        // error.
        ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
        InputStream                ins = null ;
        try
        {
            ins = new FileInputStream( filename );
            byte[] buffer = new byte[ 1024 ] ;
            int len;
            while( true )
            {
                len = ins.read( buffer ) ;
                if ( -1 == len )
                    break;
                baos.write( buffer, 0, len );
            }
            ins.close() ;
            // Nulling the stream after the normal close stops the finally block from closing it a
            // second time.
            ins = null ;
        } catch ( Exception ex )
        {
            PLog.i( ex.getLocalizedMessage() ) ;
            PLog.v( ex ) ;
        } finally
        {
            if ( ins != null )
            {
                try
                {
                    ins.close() ;
                } catch ( Exception exx )
                {
                    PLog.i( exx.getLocalizedMessage() ) ;
                    PLog.v( exx ) ;
                }
            }
        }
        return baos.toByteArray() ;
    }

    /**
     * 将指定对象序列化到一个文件中。
     */
    public static void writeObject( Context context, String name, Object object )
    {
        if ( object != null )
        {
            try
            {
                // MODE_PRIVATE replaces any existing file of this name in the app's private files
                // directory. A non-serializable object fails and is only logged. A null object
                // leaves the existing file untouched.
                FileOutputStream            fos = context.openFileOutput( name, Context.MODE_PRIVATE ) ;
                ObjectOutputStream        oos = new ObjectOutputStream( fos ) ;
                oos.writeObject( object ) ;
                oos.close() ;
                fos.close() ;
            } catch ( Exception ex )
            {
                PLog.v( ex ) ;
            }
        }
    }
    /**
     * 从文件中读取被序列号的对象并实例化为一个对象。
     */
    @SuppressWarnings( "unchecked" )
    public static <T> T    readObject( Context context, String name )
    {
        try
        {
            FileInputStream           fis = context.openFileInput( name ) ;
            try
            {
                ObjectInputStream        ois = new ObjectInputStream( fis ) ;
                // The cast is unchecked, so a wrong type surfaces as ClassCastException where the
                // caller assigns the result, not here.
                return (T)ois.readObject() ;
            } finally
            {
                fis.close() ;
            }
        } catch ( FileNotFoundException e )
        {
        } catch ( Exception ex )
        {
            PLog.v( ex ) ;
        }
        // Null both for a missing file, which is silent, and for other failures, which are logged.
        return null ;
    }
    /**
     * 删除指定的私有文件。
     */
    public static void    deletePrivateFile( Context context, String name )
    {
        try
        {
            // A missing file is not an error; deleteFile's result is ignored.
            context.deleteFile( name ) ;
        } catch ( Exception e )
        {
        }
    }
    /**
     * Copies file or dir to dir
     *
     * @param srcDir:
     *            Directory which contains source files (Ex:sdcar/src)
     * @param dstDir:
     *            Destination directory where all files will be copied (Ex:
     *            data/data/your_ap_package/my_folder)
     */
    public static void       copyFileOrDirectory( String srcDir, String dstDir )
    {
        try
        {
            File               src = new File(srcDir);
            // The source name is appended to dstDir, so copying "/a/src" to "/b" gives "/b/src".
            // Recursion then passes "/b/src" as the next dstDir, so "/a/src/x.txt" lands at
            // "/b/src/x.txt".
            File               dst = new File(dstDir, src.getName());

            if (src.isDirectory())
            {
                // list() gives null for an unreadable directory; the exception is printed and that
                // branch stops. An empty directory copies nothing and creates no directory at the
                // destination.
                String            files[] = src.list();
                int                filesLength = files.length;
                for (int i = 0; i < filesLength; i++)
                {
                    String            src1 = (new File(src, files[i]).getPath());
                    String            dst1 = dst.getPath();
                    copyFileOrDirectory(src1, dst1);
                }
            } else
                copyFile(src, dst);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 复制APK Assets中的文件到指定的文件中。
     */
    public static void       copyAssetsToFile( Context context, String name, File dstFile )
    {
        try
        {
            // Removes any old destination before writing it afresh.
            dstFile.delete() ;
            InputStream             ins = null ;
            FileOutputStream         outs = null;
            try
            {
                ins = context.getAssets().open( name ) ;
                outs = new FileOutputStream( dstFile ) ;
                byte[]                    buf = new byte[ 10240 ] ;
                int                        len ;
                // The loop ends when read returns 0 or -1.
                do
                {
                    len = ins.read( buf ) ;
                    if ( len > 0 )
                        outs.write( buf, 0, len ) ;
                } while( len > 0 ) ;
            } finally
            {
                // Both streams are closed even when the copy fails part-way.
                if ( ins != null )
                    ins.close() ;
                if ( outs != null )
                    outs.close() ;
            }
        } catch ( Exception ex )
        {
            PLog.v( ex ) ;
        }
    }
    /**
     * Copies a file
     */
    public static void        copyFile(File sourceFile, File destFile)
    {
        try
        {
            PLog.v("copyFile %s -> %s", sourceFile.getAbsolutePath(), destFile.getAbsolutePath() ) ;
            // Creates missing parent directories so the output stream can be opened.
            if ( !destFile.getParentFile().exists() )
                destFile.getParentFile().mkdirs() ;
            if ( destFile.exists() ) {
                destFile.delete();
            } else
                destFile.createNewFile();
            FileChannel source = null ;
            FileChannel destination = null ;
            FileInputStream        fins = null ;
            FileOutputStream    fouts = null ;
            try
            {
                fins = new FileInputStream( sourceFile ) ;
                fouts = new FileOutputStream( destFile ) ;
                source = fins.getChannel();
                destination = fouts.getChannel();
                // Copies source.size() bytes into the destination starting at position 0 in a
                // single call.
                destination.transferFrom(source, 0, source.size());
            } finally
            {
                // Channels are closed before the streams that own them.
                if (source != null)
                    source.close();
                if (destination != null)
                    destination.close();
                if ( fins != null )
                    fins.close() ;
                if ( fouts != null )
                    fouts.close() ;
            }
        } catch ( Exception ex )
        {
        }
    }
    /**
     * 测试指定的证书文件。
     */
    public static boolean    checkKeyStoreCertFile( String filepath, String password )
    {
        try
        {
            String            type ;
            // ".pfx" and ".p12" files are loaded as PKCS12. Every other extension uses the
            // runtime's default keystore type.
            if ( filepath.endsWith(".pfx") || filepath.endsWith(".p12") )
                type = "PKCS12" ;
            else
                type = KeyStore.getDefaultType() ;
            KeyStore          keystore = KeyStore.getInstance( type ) ;
            InputStream      ins = new FileInputStream( new File( filepath ) ) ;
            keystore.load( ins, password.toCharArray() );
            ins.close() ;
            // Initialising an X509 KeyManagerFactory also recovers the private keys with the same
            // password. The check therefore passes only when the store password and the key
            // password are both this value.
            KeyManagerFactory        kmf = KeyManagerFactory.getInstance( "X509" ) ;
            kmf.init( keystore, password.toCharArray() );
            return true ;
        } catch ( Exception ex )
        {
            // False for a missing file, a wrong password, an unsupported type, or a null argument.
            return false ;
        }
    }
    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static void verifyStoragePermissions(Activity activity)
    {
        // Stays 0 if the lookup fails, which skips the runtime request below.
        int	targetSdkVersion = 0 ;
        try
        {
            PackageManager        pm = activity.getPackageManager() ;
            ApplicationInfo        appinfo = pm.getApplicationInfo( SPApplication.getPkgName(activity), 0 ) ;
            if ( appinfo != null )
                targetSdkVersion = appinfo.targetSdkVersion ;
        } catch ( Exception ex )
        {
        }
        // Runtime permissions apply only when the app targets API 23 or higher and the device runs
        // API 23 or higher.
        if ( targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP )
        {
            try
            {
                // Check if we have write permission
                int writePermission = ContextCompat.checkSelfPermission( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The request is asynchronous; the grant result arrives later at the activity with
                // REQUEST_EXTERNAL_STORAGE.
                if ( writePermission != PackageManager.PERMISSION_GRANTED )
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            activity,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
            } catch ( Throwable e )
            {
            }
        }
    }
}
