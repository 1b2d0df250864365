package ObnoRix.SFTPClient;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TSBBaseObject;
import ObnoRix.SFTPCommon.SBSftpCommon;
import ObnoRix.SFTPCommon.TElSftpExtendedProperties;
import ObnoRix.SFTPCommon.TElSftpFilenameCharsetExtension;
import ObnoRix.SFTPCommon.TElSftpFilenameTranslationExtension;
import ObnoRix.SFTPCommon.TElSftpNewlineExtension;
import ObnoRix.SFTPCommon.TElSftpSupportedExtension;
import ObnoRix.SFTPCommon.TElSftpVendorIDExtension;
import ObnoRix.SFTPCommon.TElSftpVersionsExtension;
import ObnoRix.SFTPCommon.TSBSftpVersionSelectEvent;
import ObnoRix.SSHClient.TElSSHClient;
import ObnoRix.SSHCommon.SBSSHUtils;
import ObnoRix.SSHCommon.TElSSHTunnelConnection;

public class TElSftpClient extends TSBBaseObject
{
	protected ArrayList FSFTPExt;
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	protected int FSFTPVersion;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FVersions;
	protected short FVersion;
	protected byte[] FNewLineConvention;
	protected short FSelectedVersion;
	protected boolean FUseUTF8;
	protected boolean FUseUTF8OnV3;
	protected String FRemoteCharset;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;

	protected boolean FWinSSHDServer;

	protected boolean FTitanMFTServer;

	protected boolean FModSftpServer;
	protected boolean FChaseHPServer;

	/**
	 * Reads the server's version reply: a 4-byte version, then (type, data) string pairs, each
	 * with a 4-byte length prefix. Every failure path reports through doError and closes before
	 * returning, and the finally block releases the scratch buffers on all exits, including the
	 * early returns.
	 */
	protected final void parseVersion(byte[] buffer, int length) throws InterruptedException
	{
		$SBSftp$$_fpc_nestedvars$56 nested = new $SBSftp$$_fpc_nestedvars$56();
		nested.$self = this;
	    byte[] extType = new byte[0], extData = new byte[0];
	    int n = 0;
	    try
	    {
	        try
	        {
	            n = SBSSHUtils.readLength(buffer, 0/* index from 0 */, length);
	            this.FSFTPVersion = n;
	            // map the server's protocol version to the version flag in use
	            switch (this.FSFTPVersion) {
	                // Each accepted version needs its bit set in FVersions. Versions 0 and 1 share
	                // bit 2.
	                case 0:
	                case 1:
	                    if ((this.FVersions & 2) != 2) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 4;
	                    break;
	                case 2:
	                    if ((this.FVersions & 4) != 4) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 4;
	                    break;
	                case 3:
	                    if ((this.FVersions & 8) != 8) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 8;
	                    break;
	                case 4:
	                    if ((this.FVersions & 16) != 16) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 16;
	                    break;
	                case 5:
	                    if ((this.FVersions & 32) != 32) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 32;
	                    break;
	                case 6:
	                    if ((this.FVersions & 64) != 64) {
	                        $parseVersion$350$sshVerError(nested);
	                        return;
	                    }
	                    this.FVersion = 64;
	                    break;
	                // Versions above 6 are refused before any extension data is read.
	                default:
	                    // ssh_fx_unsupported
	                    this.doError(100, "Unsupported Protocol Version");
	                    this.doCloseConnection();
	                    this.FTunnelConnection.close(false);
	                    return;
	            }
	            // on version 3 and below UTF-8 stays on only if FUseUTF8OnV3 is set
	            if ((this.FSFTPVersion <= 3) && (!this.FUseUTF8OnV3))
	                this.FUseUTF8 = false;
	            if (this.FSFTPVersion > 3)
	                this.FExtendedProperties.setFilenameCharset("utf8");
	            // Extensions start right after the 4-byte version field.
	            n = 4;
	            // Another pair is started only when more than 4 bytes remain. Running out inside a
	            // pair throws, and that is reported below as "Invalid Packet".
	            while (length - n > 4) {
	                extType = SBSSHUtils.readBuffer(buffer, n/* index from 0 */, length);
	                // Advance past the length prefix plus the data. For example, a 7-byte type
	                // moves n from 4 to 15. A null read counts as length 0, so only the prefix is
	                // skipped.
	                n += 4 + (extType != null ? extType.length : 0);
	                extData = SBSSHUtils.readBuffer(buffer, n/* index from 0 */, length);
	                n += 4 + (extData != null ? extData.length : 0);
	                if (
	                	SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE))
	            	||  SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_NEWLINE_VANDYKE))) {
	                	// parse newline extension
	                    TElSftpNewlineExtension extension = new TElSftpNewlineExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                	try
	                    {
	                        // On success the extension is kept in both FExtendedProperties and
	                        // FSFTPExt. On failure it is freed and the matching Available flag
	                        // stays unchanged.
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setNewlineExtension(extension);
	                            this.FExtendedProperties.setNewlineAvailable(true);
	                            byte[]  buf = extension.getNewline();
	                            this.FNewLineConvention = buf;
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                            SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                	catch (Exception newlineError)
	                    {
	                        // Only exceptions the default handler claims are rethrown. Any other
	                        // load error drops just this extension and parsing continues.
	                        if (SBUtils.defaultExceptionHandler(newlineError))
	                            throw newlineError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (
	                	SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED2))
	            	||  SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_SUPPORTED))) {
	                	// parse supported extension
	                    TElSftpSupportedExtension extension = null;
	                    extension = new TElSftpSupportedExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setSupportedExtension(extension);
	                            this.FExtendedProperties.setSupportedAvailable(true);
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                            SBUtils.freeAndNil(new Object[] {extension});
	                    } catch (Exception supportedError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(supportedError))
	                            throw supportedError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VERSIONS))) {
	                	// parse versions extension
	                    TElSftpVersionsExtension extension = null;
	                	extension = new TElSftpVersionsExtension();
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
	                        if (extension.loadFromBuffer()) {
	                            this.FExtendedProperties.setVersionsExtension(extension);
	                            this.FExtendedProperties.setVersionsAvailable(true);
	                            this.FSFTPExt.add_2(extension);
	                        }
	                        else
	                        {
	                            Object[] holder = {extension};
	                            SBUtils.freeAndNil(holder);
	                            extension = (TElSftpVersionsExtension) holder[0];
	                        }
	                    } catch (Exception versionsError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(versionsError))
	                            throw versionsError;
	                        Object[] holder = {extension};
	                        SBUtils.freeAndNil(holder);
	                        extension = (TElSftpVersionsExtension) holder[0];
	                    }
	                    // The handler only runs when one is assigned. It gets the server's version
	                    // list, with 1 as the default choice.
	                    if ((this.FExtendedProperties.getVersionsAvailable()) && (this.FOnVersionSelect.method.code != null)) {
	                        this.FSelectedVersion = 1;
	                        this.FSelectedVersion = this.FOnVersionSelect.invoke(this, extension.getVersions(), this.FSelectedVersion);
	                        // A choice with no bit in FVersions is not allowed, so it falls back
	                        // to 1.
	                        if ((this.FVersions & this.FSelectedVersion)==0)
	                            this.FSelectedVersion = 1;
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_FILENAME_CHARSET))) {
	                	// parse filename charset extension
	                    TElSftpFilenameCharsetExtension extension = null;
	                	extension = new TElSftpFilenameCharsetExtension();
	                    try
	                    {
	                        extension.setExtType(extType);
	                        extension.setExtData(extData);
	                        // This extension is acted on only when the server version is above 5.
	                        // It is freed in the finally block and never stored in FSFTPExt or
	                        // FExtendedProperties.
	                        if ((extension.loadFromBuffer() && (this.FSFTPVersion > 5))) {
	                            // substitute filename charset
	                            if (!this.FUseUTF8)
	                                this.FExtendedProperties.setFilenameCharset(extension.getCharset());
	                            // send filename translation extension;
	                            // it is not added to the extensions list
	                            TElSftpFilenameTranslationExtension trext = new TElSftpFilenameTranslationExtension();
	                            // Tells the server whether to translate filenames. Translation is
	                            // requested exactly when this client uses UTF-8.
	                            trext.setDoTranslate(this.FUseUTF8);
	                            trext.saveToBuffer();
	                            try
	                            {
	                                this.extensionCmd(SBUtils.stringOfBytes(trext.getExtType()), trext.getExtData());
	                            } finally
	                            {
	                                SBUtils.freeAndNil(new Object[] {trext});
	                            }
	                        }
	                    } finally
	                    {
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                else if (SBUtils.compareContent(extType, TByteArrayConst.assign_2(SBSftpCommon.SSH_EXT_VENDOR_ID))) {
	                	// parse vendor-id
	                    TElSftpVendorIDExtension extension = null;
	                	extension = new TElSftpVendorIDExtension();
	                    // Charset settings are applied before loading, so the vendor strings are
	                    // decoded with the current UTF-8/remote charset choice.
	                    extension.setUseUTF8(this.FUseUTF8);
	                    extension.setRemoteCharset(this.FRemoteCharset);
	                    extension.setExtType(extType);
	                    extension.setExtData(extData);
	                    try
	                    {
                            if (extension.loadFromBuffer()) {
                                this.FExtendedProperties.setVendorIDExtension(extension);
                                this.FExtendedProperties.setVendorIDAvailable(true);
                                this.FSFTPExt.add_2(extension);
                            }
                            else
                                SBUtils.freeAndNil(new Object[] {extension});
	                    } catch (Exception vendorError)
	                    {
	                        if (SBUtils.defaultExceptionHandler(vendorError))
	                            throw vendorError;
	                        SBUtils.freeAndNil(new Object[] {extension});
	                    }
	                }
	                // fall back to UTF-8 when no filename charset is known yet
	                String filenameCharset = this.FExtendedProperties.getFilenameCharset();
	                // This check runs after every extension pair. It matters for version 3 and
	                // below, since later versions set "utf8" before the loop. It never runs when
	                // the reply has no extension pairs.
	                if ((filenameCharset == null || filenameCharset.length() == 0) && this.FUseUTF8)
	                    this.FExtendedProperties.setFilenameCharset("utf8");
	            }//end while
	        }catch (Exception E)
	        {
				// Unclaimed exceptions from anywhere in the reply become error 101, and the
				// connection is closed.
				if (SBUtils.defaultExceptionHandler(E))
				    throw E;
	            this.doError(101, "Invalid Packet");
	            this.doCloseConnection();
	            this.FTunnelConnection.close(false);
	            return;
	        }
	        // Runs only after all pairs are read, so a newline extension anywhere in the reply is
	        // taken into account.
	        this.adjustServerNewLineConvention();

	        // Server flags are recomputed only when the tunnel belongs to a TElSSHClient.
	        // Otherwise they keep whatever values they had before.
	        if (this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass() instanceof TElSSHClient)
	        {
		        String remId = ((TElSSHClient)this.FTunnelConnection.getTunnel().getTunnelList().getSSHClass()).getServerSoftwareName();
		        // detect the server software by its identification string
		        if (SBStrUtils.stringIndexOf(remId, "OpenSSH") < 1)
		        	this.FOpenSSHServer = false;
		        else
		        	this.FOpenSSHServer = true;
		        //F-Secure:
                if (SBStrUtils.stringIndexOf(remId, "F-Secure") < 1)
                   	this.FFSecureServer = false;
                else
                   	this.FFSecureServer = true;

           	// WS_FTP SERVER SPECIFICS
                if((SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_1.0") < 1) && 
                		(SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_6") < 1) &&
                		(SBStrUtils.stringIndexOf(remId, "WS_FTP-SSH_7") < 1))
                	this.FWSFTPServer5OrHigher = false;
                else
                	this.FWSFTPServer5OrHigher = true;

                // These two flags need the whole identification string to be an exact match. The
                // other flags use substring search, where a result below 1 counts as not found.
                if (SBUtils.compareStr("SSHD", remId) != 0)
                		this.FSSHDServer = false;
                else
                		this.FSSHDServer = true;

                // set a special flag for WinSSHD server
                if (SBUtils.compareStr("WinSSHD", remId) != 0)
                	this.FWinSSHDServer = false;
                else
                	this.FWinSSHDServer = true;

                // Titan MFT server
                if (SBStrUtils.stringIndexOf(remId, "sshlibSrSshServer") < 1)
                    this.FTitanMFTServer = false;
                else
                	this.FTitanMFTServer = true;
                // mod_sftp
                if (SBStrUtils.stringIndexOf(remId, "mod_sftp/0.9") < 1) 
                		this.FModSftpServer = false;
                else
                		this.FModSftpServer = true;

                // This identification also contains the substring tested for FOpenSSHServer, so
                // both flags end up true.
                if (SBStrUtils.stringIndexOf(remId, "OpenSSH_6.2p2+sftpfilecontrol-v1.3") < 1)
                	this.FChaseHPServer = false;
                else
                    this.FChaseHPServer = true;
	        }
            // Version 0 gets past the switch but is rejected here. Unlike the default branch, this
            // path does not close the tunnel itself.
            if ((this.FSFTPVersion >= 1) && (this.FSFTPVersion <= 6))
                  this.doOpenConnection();
            else
            {
                // ssh_fx_undefined
                this.doError(100, "Unsupported Protocol Version");
                this.doCloseConnection();
            }
	    } finally
	    {
            // The holders let releaseArray work on the last type and data buffers that were read.
            byte[][] typeHolder = {extType};
            SBUtils.releaseArray(typeHolder);
            byte[][] dataHolder = {extData};
            SBUtils.releaseArray(dataHolder);
	    }
    }
}
