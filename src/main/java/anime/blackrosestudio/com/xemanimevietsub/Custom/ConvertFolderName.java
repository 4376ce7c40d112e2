/*
 * Maps a display name to a folder-safe name and back: Convert swaps each of ten reserved
 * characters for a fixed token, and GetName swaps the tokens back, as the download list does when
 * it shows folder names.
 */
package anime.blackrosestudio.com.xemanimevietsub.Custom;

public final class ConvertFolderName {
    public static String Convert(String name){
        // For example, "Re:Zero?" becomes "Re0x01Zero0x04".
        name = name.replace("/","0x00");
        name = name.replace(":","0x01");
        name = name.replace("*","0x02");
        name = name.replace("\\","0x03");
        name = name.replace("?","0x04");
        name = name.replace("<","0x05");
        name = name.replace(">","0x06");
        name = name.replace("\"","0x07");
        name = name.replace("|","0x08");
        name = name.replace(".","0x09");
        return name;
    }
    public static String GetName(String name){
        name = name.replace("0x00","/");
        name = name.replace("0x01",":");
        name = name.replace("0x02","*");
        name = name.replace("0x03","\\");
        name = name.replace("0x04","?");
        name = name.replace("0x05","<");
        name = name.replace("0x06",">");
        name = name.replace("0x07","\"");
        name = name.replace("0x08","|");
        name = name.replace("0x09",".");
        return name;
    }
}
