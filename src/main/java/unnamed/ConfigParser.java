/*
 * parseConfig fills a map from each directive name to every occurrence of it, each occurrence
 * being its argument list with the name first. getConvertedProfile reads that map afterwards, so
 * the two must be called in that order. Inline blocks are read straight from the same reader by
 * readInlineBlock, so their lines never pass through parseLine. A repeated directive keeps its
 * occurrences in file order; lastArgument uses the last, the profile the first remote.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the directives of an OpenVPN config: one directive per line, arguments split on white
 * space, quoted arguments kept whole, lines and trailing parts starting with # or ; ignored, and
 * inline blocks such as &lt;ca&gt;...&lt;/ca&gt; kept as one argument.
 */
public class ConfigParser {
    /**
     * A HashMap, so the order between different names is lost; only the order within one name is
     * kept.
     */
    private final HashMap<String, List<List<String>>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            // Blank lines and comment-only lines give an empty list and are skipped.
            List<String> args = parseLine(line);
            if (args.isEmpty()) {
                continue;
            }
            String name = args.get(0);
            // Only a lone token like <ca> opens a block; </ca> and tags with arguments do not. For
            // example "<ca>" becomes name "ca", with the block text as its second argument.
            if (args.size() == 1 && name.startsWith("<") && !name.startsWith("</") && name.endsWith(">")) {
                name = name.substring(1, name.length() - 1);
                args.set(0, name);
                args.add(readInlineBlock(br, name));
            }
            List<List<String>> all = this.options.get(name);
            if (all == null) {
                all = new ArrayList<>();
                this.options.put(name, all);
            }
            all.add(args);
        }
    }

    /**
     * Builds a profile from the first remote. Port and protocol come from the remote line, else from
     * the port and proto directives, else the OpenVPN defaults 1194 and udp.
     */
    public VpnProfile getConvertedProfile() throws ConfigParseError {
        List<List<String>> remotes = this.options.get("remote");
        if (remotes == null) {
            // A ConfigParseError carries this text, which ConfigConverter shows in its toast.
            throw new ConfigParseError("No remote in config");
        }
        // Only the first remote is used; later remotes are parsed but ignored here.
        List<String> remote = remotes.get(0);
        if (remote.size() < 2) {
            throw new ConfigParseError("remote needs a host");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(1);
        // For example "remote host 443 tcp-client" gives port 443 and mUseUdp false; "remote host"
        // alone falls back to the last port directive, or 1194.
        profile.mServerPort = remote.size() > 2 ? remote.get(2) : lastArgument("port", "1194");
        String proto = remote.size() > 3 ? remote.get(3) : lastArgument("proto", "udp");
        // Any proto starting with udp, such as udp4 or udp6, counts as UDP; tcp-client and every
        // other value do not.
        profile.mUseUdp = proto.startsWith("udp");
        return profile;
    }

    private String lastArgument(String name, String fallback) {
        List<List<String>> all = this.options.get(name);
        // Also falls back when the last occurrence has no argument, e.g. a bare "port" line.
        if (all == null || all.get(all.size() - 1).size() < 2) {
            return fallback;
        }
        return all.get(all.size() - 1).get(1);
    }

    private static String readInlineBlock(BufferedReader br, String name) throws IOException, ConfigParseError {
        StringBuilder block = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // Compared after trimming, so an indented or padded closing tag still matches; content
            // lines are kept untrimmed.
            if (line.trim().equals("</" + name + ">")) {
                return block.toString();
            }
            // Every kept line ends in a newline, including the last, so lines A and B give
            // "A\nB\n".
            block.append(line).append('\n');
        }
        // Reaching the end of input before the closing tag fails the whole parse.
        throw new ConfigParseError("Missing </" + name + ">");
    }

    /**
     * Splits one line into its arguments. Inside double quotes a backslash takes the next
     * character as it is.
     */
    private static List<String> parseLine(String line) throws ConfigParseError {
        List<String> args = new ArrayList<>();
        // null means no argument has started, which is how a # at the start of a word is told from
        // one inside a word.
        StringBuilder current = null;
        // 0 means outside quotes; otherwise it holds the quote character that opened them, so the
        // other kind of quote inside is kept literally.
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else if (ch == '\\' && quote == '"' && i + 1 < line.length()) {
                    current.append(line.charAt(++i));
                } else {
                    current.append(ch);
                }
            } else if (Character.isWhitespace(ch)) {
                if (current != null) {
                    args.add(current.toString());
                    current = null;
                }
            } else if ((ch == '#' || ch == ';') && current == null) {
                break;
            } else {
                if (current == null) {
                    current = new StringBuilder();
                }
                // A quote can open in the middle of a token, so pre"x y" becomes the single
                // argument "prex y"; the quote characters themselves are never kept.
                if (ch == '"' || ch == '\'') {
                    quote = ch;
                } else {
                    current.append(ch);
                }
            }
        }
        if (quote != 0) {
            throw new ConfigParseError("Unterminated quote: " + line);
        }
        // The last token has no white space after it, so it is added here.
        if (current != null) {
            args.add(current.toString());
        }
        return args;
    }
}
