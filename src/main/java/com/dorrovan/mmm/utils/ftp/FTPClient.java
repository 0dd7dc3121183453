/*
 * Downloads files from an FTP server through Apache Commons Net. connect must run first: it
 * creates the inner client held in m_client, logs in, switches to binary passive transfers and
 * moves to the configured directory. Every other method works on that client and its working
 * directory. connect returns normally even when the server refuses the connection or the login, so
 * such a failure shows only in the log.
 */
package com.dorrovan.mmm.utils.ftp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FTPClient
{
	private static final Logger log = Logger.getLogger(FTPClient.class); 
	
    private final String domain;
    private final String user;
    private final String password;
    private final String directory;

    private org.apache.commons.net.ftp.FTPClient m_client = null;

    public FTPClient(String domain, String user, String password, String directory)
    {
        this.domain = domain;
        this.user = user;
        this.password = password;
        this.directory = directory;
    }

    public void connect() throws IOException
    {
        m_client = new org.apache.commons.net.ftp.FTPClient();

        // Echoes every command and reply to standard output; the true argument hides the login
        // command so the password is not printed.
        m_client.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

        m_client.connect(domain);
        int reply = m_client.getReplyCode();

        if (!FTPReply.isPositiveCompletion(reply))
        {
            log.error("Could not connect to FTP");
            m_client.disconnect();
            return;
        }
        boolean loginResult = m_client.login(user, password);
        if (loginResult)
        {
        	log.info("User "+user+" login OK");
        	
            // Binary mode copies bytes unchanged instead of converting line endings, and passive
            // mode makes the client open the data connection to the server.
            m_client.setFileType(FTP.BINARY_FILE_TYPE);
            m_client.enterLocalPassiveMode();
            // Navigate dir
            m_client.changeWorkingDirectory(directory);
        } else
        {
        	log.error("Could not connect to FTP");
            m_client.logout();
        }
    }
    /**
     * Creates or overwrites outputLocation, then throws with the server's reply text if the
     * transfer reports failure.
     */
    public void getFile(String filename, String outputLocation) throws Exception
    {
		FileOutputStream fos = new FileOutputStream(outputLocation);
		// The stream is left open if the transfer throws.
		boolean retrieved = m_client.retrieveFile(filename, fos);
		fos.close();
		if (!retrieved)
		{
			throw new IOException("Could not retrieve " + filename + ": " + m_client.getReplyString());
		}
    }
    
    /**
     * Returns the names of all entries in the current working directory, directories included.
     */
    public List<String> listFiles() throws Exception
    {
    	List<String> files = new ArrayList<String>();
    	
		FTPFile[] remoteFiles = m_client.listFiles();
		
		for (FTPFile remoteFile : remoteFiles) {
            files.add(remoteFile.getName());
        }
		
		return files;
    }
    
    // Search for the most recent file that matches the prefix
    public void getRecentFileByPrefix(String filePrefix, String outputLocation) throws Exception
    {
		FTPFile[] remoteFiles = m_client.listFiles();

		Calendar dateOfMostRecentFile = null;
		String mostRecentFile = null;

        for (FTPFile remoteFile : remoteFiles) 
        {
        	if (remoteFile.isFile())
        	{
        		String filename = remoteFile.getName();
        		
        		if (filename.startsWith(filePrefix))
        		{
        			Calendar time = remoteFile.getTimestamp();
        			// The first matching file sets the date; a later one replaces it only if
        			// strictly newer, so on equal timestamps the earlier listed file wins.
        			if (dateOfMostRecentFile==null || time.after(dateOfMostRecentFile))
        			{
        				dateOfMostRecentFile = time;
        				mostRecentFile = remoteFile.getName();
        			}
        		}
        	}
        }
        
        // When no regular file matches the prefix, nothing is written and no error is raised.
        if (mostRecentFile != null)
        {
            FileOutputStream fos = new FileOutputStream(outputLocation);
            boolean retrieved = m_client.retrieveFile(mostRecentFile, fos);
            fos.close();
            if (!retrieved)
            {
                throw new IOException("Could not retrieve " + mostRecentFile + ": " + m_client.getReplyString());
            }
        }
        
    }
}
