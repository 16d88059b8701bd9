/*
 * Part of the stand-in for the PC-side presentation server (see PcServer): its FTP service on Apache FtpServer,
 * rooted at the server's folder, with the user and password of its ftpUrl, bound to 127.0.0.1 with passive data
 * connections there too. This class is also its LIST command, which answers in the DOS style that the app's
 * ListParser reads: "MM-dd-yyyy hh:mma <DIR>|size name", one space apart.
 */
package pcserver;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.command.AbstractCommand;
import org.apache.ftpserver.command.CommandFactoryFactory;
import org.apache.ftpserver.command.impl.listing.DirectoryLister;
import org.apache.ftpserver.command.impl.listing.ListArgumentParser;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.impl.ServerDataConnectionFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

final class PcFtp extends AbstractCommand {

    /** The pattern of com.rentevio.ik.filemanager.FtpTask.dateFormat, which reads it back exactly. */
    private static final String DATE_PATTERN = "MM-dd-yyyy hh:mma";

    static FtpServer start(PcServer server) throws FtpException {
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(PcServer.HOST);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(PcServer.HOST);
        listener.setPort(server.ftpPort);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        BaseUser user = new BaseUser();
        user.setName(server.user);
        user.setPassword(server.password);
        user.setHomeDirectory(server.dir.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);

        CommandFactoryFactory commands = new CommandFactoryFactory();
        commands.addCommand("LIST", new PcFtp());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        factory.setCommandFactory(commands.createCommandFactory());
        FtpServer ftp = factory.createServer();
        ftp.start();
        return ftp;
    }

    /**
     * Apache FtpServer's own LIST command, which start() replaces with this one, answers in the
     * Unix ls style (permissions, links, owner, group, size, month-day time, name); this one
     * writes only the DOS-style date, `<DIR>` or size, and name for each entry, so a client
     * reading the usual Unix listing cannot parse it.
     */
    @Override
    public void execute(FtpIoSession session, FtpServerContext context, FtpRequest request) throws IOException, FtpException {
        session.resetState();
        ServerDataConnectionFactory connections = session.getDataConnection();
        try {
            String listing = new DirectoryLister().listFiles(ListArgumentParser.parse(request.getArgument()),
                    session.getFileSystemView(), PcFtp::format);
            session.write(new DefaultFtpReply(FtpReply.REPLY_150_FILE_STATUS_OKAY, "Sending the listing."));
            connections.openConnection().transferToClient(session.getFtpletSession(), listing);
            session.write(new DefaultFtpReply(FtpReply.REPLY_226_CLOSING_DATA_CONNECTION, "Listing sent."));
        } catch (Exception e) {
            session.write(new DefaultFtpReply(FtpReply.REPLY_425_CANT_OPEN_DATA_CONNECTION, "LIST failed: " + e));
        } finally {
            connections.closeDataConnection();
        }
    }

    private static String format(FtpFile file) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(file.getLastModified())) + " "
                + (file.isDirectory() ? "<DIR>" : String.valueOf(file.getSize())) + " " + file.getName() + "\r\n";
    }
}
