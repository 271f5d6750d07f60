package valdator.commons.file;

import valdator.commons.string.StringUtils;
import valdator.commons.utils.EnvTools;
import valdator.commons.utils.ExecuteProcess;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Provides functionality to manipulate files and directories
 */
public class FileUtil 
{
    /**
     * Copies a file or a directory (optionally recursive) to another directory
     * @param source the source file or directory
     * @param destFolder the destination folder
     * @throws Exception error
     */
    public void copy(File source,File destFolder, boolean recursive) throws Exception 
    {
        // Files go straight into destFolder; anything else is treated as a directory and recreated
        // by name below destFolder.
        if ( source.isFile() ) 
        {
             copyFile(source,destFolder);
        }
        else 
        {
            File newDest = new File(destFolder.getAbsolutePath()+"/"+source.getName());
            // The directory is created even when recursive is false, so a non-recursive copy
            // yields an empty directory.
            newDest.mkdirs();
            
            if (recursive == true)
            {
                File[]files = source.listFiles();
                
                // listFiles returns null on I/O error or when source is not a directory; then
                // nothing more is copied.
                if ( files != null )
                {
                	int len = files.length;
                	
                    for (int i=0;i<len;i++)
                    {
                        copy(files[i], newDest, recursive);
                    }
                }
            }
        }
    }

    /**
     * Copies the content of a directory into another directory
     * @param source the source file or directory
     * @param destFolder the destination folder
     * @param recursive also copy the content of subdirectories
     * @throws Exception error
     */
    public void copyContent(File source,File destFolder, boolean recursive) throws Exception 
    {
        // Only the children are copied, not the source directory itself.
        destFolder.mkdirs();
        File[]files = source.listFiles();
        
        if ( files != null )
        {
        	int len = files.length;
        	
	        for (int i=0;i<len;i++)
	        {
	            copy(files[i], destFolder, recursive);
	        }
        }
    }

    
    /**
     * Lists files of a directory ordered by the filename
     */
    public File[] listFilesNameOrdered(File dir,FilenameFilter fileFilter)
    {
    		File[]result = null;
    		if ( fileFilter != null )
    		{
    			result = dir.listFiles(fileFilter);
    		}
    		else
    		{
    			result = dir.listFiles();
    		}
    		
    		ArrayList al = new ArrayList();
    		
    		// With no listing (not a directory, or an I/O error) null is returned, not an empty
    		// array.
    		if (result != null )
    		{
    			int len = result.length;
    			
    			for (int i=0;i<len;i++)
    			{
    					al.add(result[i]);
    			}
    			
    			ResultSortComparator rsc = new ResultSortComparator();
    			
    			// Sort ignores case; names equal except for case keep their listing order, as
    			// Collections.sort is stable.
    			Collections.sort(al, rsc);
    			
    			for (int i=0;i<len;i++)
    			{
    					result[i] = (File)al.get(i);
    			}
    		}
    		
    		
    		return result;
    }
    /**
     * Copies a single file into another directory.
     * @param source the source file
     * @param destFolder the destination folder
     * @throws Exception error
     */
    public void copyFile(File source,File destFolder) throws Exception 
    {
		// An existing file of the same name is overwritten.
		File newFile = new File(destFolder.getAbsolutePath()+"/"+source.getName());
		FileInputStream fis = new FileInputStream(source);
		FileOutputStream fos = null;
		
		byte[]buffer = new byte[10240];
		int read;
		
		try
		{
			fos = new FileOutputStream(newFile);
			// Copies until end of stream; both streams are closed also when a read or write throws.
			while ( (read = fis.read(buffer) ) >= 0 )
			{
			    fos.write(buffer,0,read);
			}
		}
		finally
		{
			fis.close();
			if (fos != null) fos.close();
		}
    	
    }
    
    /**
     * Deletes a directory or a file recursive.
     * @param file the file to delete
     * @throws Exception error
     */
    public void delete(File file) throws Exception 
    {
        if ( file.isDirectory() ) 
        {
            File[]files = file.listFiles();
            
            if ( files != null )
            {
            	int len = files.length;
            	
	            for (int i=0;i<len;i++)
	            {
	                delete(files[i]);
	            }
            }
        }
        // Children are deleted first, since a non-empty directory cannot be deleted. The delete
        // result is ignored, so failures pass silently.
        file.delete();
    }


    public DiskSpaceInfo getDiskSpaceInfo(String dir) throws Exception 
    {
        DiskSpaceInfo info = new DiskSpaceInfo();
        
        String os = EnvTools.getOs();
        
        if ( os.equals("WINDOWS") == true )
        {
        	StringUtils stu = new StringUtils();
 
        	// Double backslashes in the path are reduced to single ones before being passed to
        	// dir.
        	dir = stu.strReplace(dir,"\\\\","\\");
        	
            String output = windowsRunGetDiskSpaceInfoCommand(dir);
            
            String[]lines = output.split("\n");
            
            if ( lines != null )
            {    
                // An empty output yields one empty line, so the parsing below throws; the null
                // check never fails.
                String line = lines[lines.length - 1];
                // the last line of the dir output holds the free bytes
                // as the second last word
            
                int blank2 = line.lastIndexOf(" ", line.lastIndexOf(" ")-1);
                
                // Takes the word between the third-last and second-last blanks, which the comment
                // above treats as the free byte count; a different line layout makes parseLong
                // throw.
                String free = line.substring(line.lastIndexOf(" ", blank2-1)+1, blank2);
                
                info.setFreeSpace(Long.parseLong(free)); // given in bytes
            }
        }
        else 
        {
             String output = linuxRunGetDiskSpaceInfoCommand(dir);
             
             String[]lines = output.split("\n");

             if ( lines != null )
             {    
                // Line 0 is the df header; -P keeps each filesystem on one line, so line 1 holds
                // the values.
                String line = lines[1]; // line is the result-line:
                StringTokenizer stt = new StringTokenizer(line, " ");
                // 'df -P' value:
                stt.nextElement(); // filesystem
                stt.nextElement(); // size
                stt.nextElement(); // used
                String free = (String)stt.nextElement();
                // df -P reports 1024-byte blocks, e.g. 2000 gives 2048000 bytes.
                info.setFreeSpace(Long.parseLong(free)*1024); // df reports KBytes
             }
        }
        return info;
    }

    /**
     * Sets the linux permission "740" with the shell "/bin/sh" and the shell-parameter "-c"
     * @param file
     * @throws Exception
     */
    public void chmod(String file) throws Exception
    {
    		chmod(file,null,null,null);
    }
    /**
     * chmod a file
     * @param file
     * @param rights the rights in linux syntax
     * @param shellCommand optional, must be available on system (e.g. /bin/sh)
     * @param shellParameter optional, must be a parameter of the shell (e.g. -c)
     * @throws Exception
     */
    public void chmod(String file,String rights,String shellCommand, String shellParameter) throws Exception
    {
    		// Does nothing on systems other than Linux.
    		if ( EnvTools.getOs().equals("LINUX") == true )
    		{
    				if ( rights == null )
    				{
    						rights="740";
    				}
    				
    				if ( shellCommand == null )
    				{
    						shellCommand="/bin/sh";
    				}
    				
    				if ( shellParameter == null )
    				{
    						shellParameter="-c";
    				}
    				
    				// Only the file name is quoted; rights go into the shell line unquoted.
    				String[]cmd={shellCommand,shellParameter,"chmod "+rights+" "+shellQuote(file)};
    				ExecuteProcess ep = new ExecuteProcess();
    				ep.execute(cmd,null,true);
    				
    		}
    } 
    
    /**
     * Quotes a single argument for a POSIX shell command line
     */
    private String shellQuote(String s)
    {
        // A single quote becomes close quote, escaped quote, open quote: a'b becomes 'a'\''b'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private String windowsRunGetDiskSpaceInfoCommand(String dir) throws IOException 
    { 
        // A double quote would end the quoted path in the cmd line, so such names are rejected.
        if (dir.indexOf('"') >= 0)
        {
            throw new IOException("Invalid directory name: " + dir);
        }
        IOException err = null; 
        // /-C makes dir print sizes without thousands separators, so the number can be parsed as a
        // long.
        Process p = Runtime.getRuntime().exec("cmd /c dir /-C \"" + dir + "\""); 
        
        InputStream stdoutStream = new BufferedInputStream(p.getInputStream()); 

        StringBuffer buffer= new StringBuffer(); 
        String outputText = null;
        
        try 
        {
	        while (true) 
	        { 
	        	int c = stdoutStream.read();
	        	
	        	if (c == -1) 
	        	{
	        		break; 
	        	}
	        	else 
	        	{
	        		// Each byte is taken as one char, which holds only for single-byte output.
	        		buffer.append((char)c);
	        	}
	        } 

	        outputText = buffer.toString(); 
        }
        catch ( IOException ioe )
        {
        	err = ioe;
        }
        
        try
        {
        	stdoutStream.close();
        }
        catch ( Exception e )
        {
        }
        
        if ( err != null )
        {
        	try
        	{
        		//Frees resources
        		p.destroy();
        	}
        	catch ( Exception e )
        	{
        	}
        	
        	// The process is destroyed only on a read error; on success it is left running or
        	// finished.
        	throw err;
        }
        
        return outputText; 
    } 


    private String linuxRunGetDiskSpaceInfoCommand(String dir) throws IOException 
    { 
        // Arguments are passed as an array, so the directory is not parsed by a shell.
        Process p = Runtime.getRuntime().exec(new String[] { "df", "-P", dir }); 
        
        InputStream stdoutStream = new BufferedInputStream(p.getInputStream()); 

        StringBuffer buffer= new StringBuffer(); 
        while (true) 
        { 
            int c = stdoutStream.read(); 
            if (c == -1) 
                break; 
            buffer.append((char)c); 
        } 
        String outputText = buffer.toString(); 
        stdoutStream.close(); 
        return outputText; 
    } 

    private class ResultSortComparator implements Comparator
    {
   			/**
			* Constructor
			*/
			public ResultSortComparator()
			{
			}

			public int compare(Object o1, Object o2) 
			{
				int iRet = 0;
				
				try
				{
						File f1 = (File)o1;
						File f2 = (File)o2;
						
						String s1 = f1.getName();
						String s2 = f2.getName();
						
						// Non-File arguments fail the cast; the error is printed and 0 is
						// returned, so they count as equal.
						iRet = s1.toUpperCase().compareTo(s2.toUpperCase());
				}
				catch (Exception e )
				{
						e.printStackTrace(System.err);
				}
				
				return iRet;
			}    		
    }
    
    
    public static void main(String[] args) 
    {
    	try
    	{
	    	FileUtil fu = new FileUtil();	
	    	
	    	File dir = new File("c:\\");
	    	
	    	File[]files = fu.listFilesNameOrdered(dir,null);
	    	
	    	if ( files != null )
	    	{ 		
				int len = files.length;
				
				for (int i=0;i<len;i++)
				{
						System.err.println(files[i].getName());
				}
			}
    	}
    	catch (Exception e )
    	{
    			e.printStackTrace(System.err);
    	}
    }
}
