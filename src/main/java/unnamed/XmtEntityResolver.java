package unnamed;

import java.io.File;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the two root schema files, xmt-o.xsd and xmt-a.xsd, by searching several directories in
 * turn. Every other entity is resolved against the directory where a root schema was last found.
 * Because that directory is remembered, results depend on the order of calls, so one instance
 * should serve one parse at a time.
 */
public class XmtEntityResolver implements EntityResolver {
    private String baseDir = "";
    private String lastDir = "";
    private String aSchemaDir = "";
    private String oSchemaDir = "";
    private String aFallbackDir = "";
    private String oFallbackDir = "";

    /**
     * Null arguments become empty strings. Only the directory part of baseDir is kept, and a
     * relative one is made absolute against user.dir; e.g. "docs/a.xml" with user.dir "/home/x"
     * gives "/home/x/docs/". A baseDir without any slash leaves this.baseDir empty.
     */
    public XmtEntityResolver(String baseDir, String aFallbackDir, String oFallbackDir,
                             String aSchemaDir, String oSchemaDir) {
        String normHelper;
        String fileName;
        String workingDir;

        // handles incoming lack of parameter
        if (baseDir == null) {
            baseDir = "";
        }
        // handles incoming lack of parameter
        if (aFallbackDir == null) {
            aFallbackDir = "";
        }
        // handles incoming lack of parameter
        if (oFallbackDir == null) {
            oFallbackDir = "";
        }
        // handles incoming lack of parameter
        if (aSchemaDir == null) {
            aSchemaDir = "";
        }
        // handles incoming lack of parameter
        if (oSchemaDir == null) {
            oSchemaDir = "";
        }

        // normalizes seperator
        normHelper = normalizePath(baseDir);

        // index just past the last slash
        int end = normHelper.lastIndexOf("/") + 1;

        if (end != 0) {
            // if the baseDir actually contains a path
            StringBuffer buf = new StringBuffer();
            fileName = normHelper.substring(0, end);
            // relative path: prefix the working directory
            if (fileName.indexOf(":") == -1 && !fileName.startsWith("/")) {
                workingDir = System.getProperty("user.dir");
                workingDir = normalizePath(workingDir);
                buf.append(workingDir).append((!workingDir.endsWith("/")) ? "/" : "");
            }

            // appends the directory part, ie base dir
            buf.append(fileName).append((!fileName.endsWith("/")) ? "/" : "");
            this.baseDir = buf.toString();
        }
        this.aFallbackDir = (aFallbackDir != null) ? normalizePath(aFallbackDir) : "";
        this.oFallbackDir = (oFallbackDir != null) ? normalizePath(oFallbackDir) : "";
        this.aSchemaDir = (aSchemaDir != null) ? normalizePath(aSchemaDir) : "";
        this.oSchemaDir = (oSchemaDir != null) ? normalizePath(oSchemaDir) : "";

    }// end constructor

    /**
     * Turns platform separators into forward slashes and puts a slash before a drive path, so
     * "C:\dir" on Windows becomes "/C:/dir". Callers then treat it as absolute because it starts
     * with a slash. Only letters A to Z count as drives; "1:x" is left unchanged.
     */
    private String normalizePath(String str) {
        String s = str;
        // replaces File.seperator with forward slash
        s = s.replace(File.separatorChar, '/');
        // checks for a drive specification
        if (s.length() >= 2 && s.charAt(1) == ':') {
            char drive = Character.toUpperCase(s.charAt(0));
            // testing for valid drive letter
            if (drive >= 'A' && drive <= 'Z') {
                s = "/" + s;
            }
        }

        return s;
    }// end normalizePath(String)

    // finds an input sorce based on a path/filename
    private InputSource findFile(String baseDir, String filePath, String fileName) {
        // Builds one candidate path and returns an InputSource whose system id is that plain path.
        // Returns null if no file exists there. A relative filePath goes under baseDir, or under
        // user.dir when baseDir is empty; e.g. "/a/" + "xoml" + "xmt-o.xsd" gives
        // "/a/xoml/xmt-o.xsd". An empty filePath searches that base directory itself.
        StringBuffer strBuf = new StringBuffer();
        String nullPath;

        if (filePath.indexOf(":") == -1 && !filePath.startsWith("/")) {
            // not absolute
            // puts in base directory first
            if (!baseDir.equals("")) {
                // test for baseDir name
                strBuf.append(baseDir).append((!baseDir.endsWith("/")) ? "/" : "");
            }
            else {
                nullPath = System.getProperty("user.dir");
                nullPath = normalizePath(nullPath);
                strBuf.append(nullPath).append((!nullPath.endsWith("/")) ? "/" : "");
            }

            // adds file path
            if (!filePath.equals("")) {
                // test for path name
                strBuf.append(filePath).append((!filePath.endsWith("/")) ? "/" : "");
            }
            // else assume file located in the directory specified by base dir
        }
        else {
            // absolute file specification given. note there may be the possibility
            // that they are mixing absolute and relative definitions but this problem will be ignored
            strBuf.append(filePath).append((!filePath.endsWith("/")) ? "/" : "");
        }//end else

        // now add the file name
        strBuf.append(fileName);

        // Any exception here is treated the same as a missing file.
        try {
            File f = new File(strBuf.toString());
            if (f.exists()) {
                return (new InputSource(strBuf.toString()));
            }
        }
        catch (Exception e) {

        }

        // not found
        return null;
    }// end findFile(String,String,String)

    // finds resources based of input parameters
    public InputSource resolveEntity(String publicId, String systemId) {
        // check if we have to go through entire resolving routine
        if (systemId == null || systemId.length() == 0) {
            // no system id given
            return null;
        }

        // normalize path -> all files must be of this sort eventually
        systemId = normalizePath(systemId);

        // find the index of the last '/'
        int lastIndex = systemId.lastIndexOf("/");
        // skip the slash to extra it out of the filename for serach
        lastIndex++;
        // file + ext resided in this portion of the path
        String fileName = systemId.substring(lastIndex);
        // path portion of system id independent of file name
        String filePath = systemId.substring(0, lastIndex);

        // filePath keeps its trailing slash and is empty when systemId has no slash; e.g.
        // "xoml/xmt-o.xsd" splits into "xoml/" and "xmt-o.xsd". Returning null lets the parser
        // fall back to its own resolution.
        String nullPath = null;
        InputSource is;

        // check if we are looking for a root schema file
        if (fileName.equalsIgnoreCase("xmt-o.xsd") || fileName.equalsIgnoreCase("xmt-a.xsd")) {
            // Search order for a root schema: baseDir plus the given path, then the schema dir for
            // that file, then baseDir alone when no path was given, then the fallback dir. The
            // file name match ignores case.
            if (lastIndex != 0) {
                // there is a relative path in the file spec, otherwise
                // both expressions will create identical output
                // eg base dir = /an/arbitrary/path
                // eg file path = xoml/xmt-o.xsd
                is = findFile(baseDir, filePath, fileName);

                if (is != null) {
                    // return if we found the file
                    // set the lastDir to str that made the cut
                    // includes the last terminating slash
                    String sysid = is.getSystemId();
                    // lastDir keeps the trailing slash, and later non-root entities are looked up
                    // under it.
                    lastDir = sysid.substring(0, sysid.lastIndexOf("/") + 1);
                    // set public id
                    if (publicId != null) {
                        is.setPublicId(publicId);
                    }
                    return is;
                }
            }

            // only reach here if relative match failed
            if (fileName.equalsIgnoreCase("xmt-o.xsd")) {
                // now goto the specified schema dir for the answers
                is = findFile("", oSchemaDir, fileName);

            }
            else {
                is = findFile("", aSchemaDir, fileName);
            }

            if (is != null) {
                // not null again
                // set the lastDir to str that made the cut
                String s = is.getSystemId();
                lastDir = s.substring(0, s.lastIndexOf("/") + 1);
                // set public id
                if (publicId != null) {
                    is.setPublicId(publicId);
                }
                return is;
            }
            else if (lastIndex == 0) {
                // didnt do a schema dir, try base dir current working dir
                is = findFile(baseDir, "", fileName);

                if (is != null) {
                    // return if we found the file
                    // set the lastDir to str that made the cut
                    String s = is.getSystemId();
                    lastDir = s.substring(0, s.lastIndexOf("/") + 1);
                    // set public id
                    if (publicId != null) {
                        is.setPublicId(publicId);
                    }
                    return is;
                }
            }

            if (fileName.equalsIgnoreCase("xmt-o.xsd")) {
                // now goto the specified fallback dir for the answers
                is = findFile("", oFallbackDir, fileName);

            }
            else {
                is = findFile("", aFallbackDir, fileName);

            }

            if (is != null) {
                // not null again
                // set the lastDir to str that made the cut
                String s = is.getSystemId();
                lastDir = s.substring(0, s.lastIndexOf("/") + 1);
                // set public id
                if (publicId != null) {
                    is.setPublicId(publicId);
                }
                return is;
            }
        }
        else {
            // since we aren't looking for a root file, just try resolving
            // this file using the last found dominating directory
            is = findFile(lastDir, filePath, fileName);

            // Unlike the root branches, this sets neither the public id nor lastDir. Before any
            // root schema is found lastDir is empty, so findFile looks under user.dir.
            if (is != null) {
                // return if we found the file
                return is;
            }
        }

        // not found
        return null;
    }// end resolveEntity(String,String)

}// end class XmtEntityResolver
