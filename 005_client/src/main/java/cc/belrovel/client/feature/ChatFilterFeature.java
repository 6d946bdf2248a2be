package cc.belrovel.client.feature;

import cc.belrovel.client.PPGuard;
import cc.belrovel.client.PPHelperClient;
import cc.belrovel.client.config.ModConfig;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;

public class ChatFilterFeature {

    /**
     * Both fields are replaced from the fetch thread and read on the client thread; volatile makes
     * each new reference visible, and readers copy the pattern into a local first.
     */
    private static volatile List<String> profanityWords = Collections.emptyList();
    private static volatile Pattern profanityPattern = null;

    /**
     * Censors blocklisted words in a single component. Returns the component unchanged
     * when no list has been loaded yet or nothing matches.
     */
    public static Component censorComponent(
            Component original) {
        Pattern pat = profanityPattern;
        if (pat == null) return original;
        // Formatting codes are stripped so a word split by colour codes still matches; the
        // censored result loses the per-sibling styles and keeps only the root style.
        String plain = ChatFormatting.stripFormatting(original.getString());
        if (plain == null || !pat.matcher(plain).find()) return original;
        return censorText(plain, original.getStyle(), pat);
    }

    public static void register() {
        fetchProfanityListAsync();

        // ── Item tooltips ─────────────────────────────────────────────────────
        // Censors the first tooltip line (the item name).
        PPGuard.tooltip((stack, context, flag, lines) -> {
            if (!ModConfig.get().profanityFilterEnabled) return;
            if (lines.isEmpty()) return;
            lines.set(0, censorComponent(lines.get(0)));
        });

        // ── Broadcast / hiding ───────────────────────────────────────────────
        PPGuard.allowGame((message, overlay) -> {
            // The filters below are skipped for overlay messages; only profanity censoring in the
            // modify hook applies to them.
            if (overlay) return true; // never touch the action bar

            ModConfig cfg = ModConfig.get();
            String plain = message.getString();

            // Checks run on the full plain text including siblings, and the first enabled match
            // hides the message.
            if (cfg.hideCrashBroadcast     && isCrashBroadcast(plain))     return false;
            if (cfg.hideCoinflipBroadcast  && isCoinflipBroadcast(plain))  return false;
            if (cfg.hideItemflipBroadcast  && isItemflipBroadcast(plain))  return false;
            if (cfg.hideRankBroadcast      && isRankBroadcast(plain))      return false;
            if (cfg.hideStoreBroadcast     && isStoreBroadcast(plain))     return false;
            if (cfg.hideLunarBroadcast     && isLunarBroadcast(plain))     return false;
            if (cfg.hideTipBroadcast       && isTipMessage(plain))         return false;

            return true;
        });

        // ── Component transformation ──────────────────────────────────────────
        PPGuard.modifyGame((message, overlay) -> {
            // Overlay text gets only profanity censoring, never tag cleaning or nick stripping.
            if (overlay) {
                if (!ModConfig.get().profanityFilterEnabled) return message;
                return censorComponent(message);
            }

            ModConfig cfg = ModConfig.get();
            // Without any of the three options the original component is returned untouched,
            // avoiding a rebuild of every message.
            if (!cfg.chatTagCleanerEnabled && !cfg.stripNicksEnabled && !cfg.profanityFilterEnabled) return message;

            return transformComponent(message, cfg);
        });
    }

    // ── Detection helpers ────────────────────────────────────────────────────

    /** Broadcasts from /crash and /tokencrash. */
    private static boolean isCrashBroadcast(String s) {
        return s.contains("A game just crashed at")
                && (s.contains("/crash)") || s.contains("/tokencrash)"));
    }

    /** Catches any broadcast containing the /coinflip text regardless of prefix. */
    private static boolean isCoinflipBroadcast(String s) {
        // A plain substring test, so any chat line that mentions the command is hidden, including
        // player messages.
        return s.contains("/coinflip");
    }

    /** Catches any broadcast containing the /itemflip text regardless of prefix. */
    private static boolean isItemflipBroadcast(String s) {
        return s.contains("/itemflip");
    }

    private static boolean isRankBroadcast(String s) {
        return s.contains("[BROADCAST]") && s.contains("RANK");
    }

    private static boolean isStoreBroadcast(String s) {
        return s.contains("[BROADCAST]")
                && (s.contains("STORE") || s.contains("BUY.PURPLEPRISON") || s.contains("/BUY"));
    }

    private static boolean isLunarBroadcast(String s) {
        return (s.contains("Lunar Client") || s.contains("lunarclient"))
                && s.contains("purpleprison");
    }

    /** TIP messages appear as standalone system chat lines (e.g. "TIP » ..."). */
    private static boolean isTipMessage(String s) {
        // Strips legacy section-sign codes that may sit inside literal text before the prefix is
        // tested.
        String t = ChatFormatting.stripFormatting(s);
        return t != null && t.trim().startsWith("TIP »");
    }

    // ── Component transformation ──────────────────────────────────────────────

    /**
     * Transforms a chat component, applying any combination of:
     * - chatTagCleanerEnabled : collapse the prefix before the player's name so that only
     *                           the name and the message remain
     * - stripNicksEnabled     : uses the SUGGEST_COMMAND /msg <realname> click event to
     *                           restore the real username behind a nickname
     * - profanityFilterEnabled: replaces words from the blocklist with red asterisks
     *
     * If the chat-tag cleaner or nick stripping applies, a compact component is built;
     * otherwise the tree is copied and all siblings are transformed recursively.
     */
    private static Component transformComponent(
            Component original, ModConfig cfg) {

        List<Component> siblings = original.getSiblings();

        // ── Chat-tag cleaner ─────────────────────────────────────────────────
        if ((cfg.chatTagCleanerEnabled || cfg.stripNicksEnabled) && !siblings.isEmpty()) {
            // The sibling just before the /msg sibling is passed as the nick sibling; the /msg
            // sibling itself is passed as the arrow and is kept with the message.
            int arrowIdx = findArrowSiblingIndex(siblings);
            if (arrowIdx >= 1) {
                return buildStrippedChat(original, siblings, arrowIdx - 1, arrowIdx, cfg);
            }
        }

        // ── Profanity / passthrough ───────────────────────────────────────────
        ComponentContents contents = original.getContents();
        Style style = original.getStyle();

        // Only literal text can be censored here; other contents are copied through plainCopy and
        // only their siblings are transformed.
        if (contents instanceof PlainTextContents.LiteralContents lit) {
            String text = lit.text();
            Pattern pat = profanityPattern;
            // Each sibling is censored on its own, so a word split across two siblings is not
            // matched.
            if (cfg.profanityFilterEnabled && pat != null && pat.matcher(text).find()) {
                MutableComponent censored = censorText(text, style, pat);
                for (Component sib : siblings)
                    censored.append(transformComponent(sib, cfg));
                return censored;
            }
            MutableComponent result =
                    Component.literal(text).withStyle(style);
            for (Component sib : siblings)
                result.append(transformComponent(sib, cfg));
            return result;
        } else {
            MutableComponent result =
                    original.plainCopy().withStyle(original.getStyle());
            for (Component sib : siblings)
                result.append(transformComponent(sib, cfg));
            return result;
        }
    }

    /** Finds the last sibling that carries a /msg SUGGEST_COMMAND click event. */
    private static int findArrowSiblingIndex(
            List<Component> siblings) {
        // The last match wins, so a /msg link inside the message body moves the split point past
        // the real name.
        int lastMsgIdx = -1;
        for (int i = 0; i < siblings.size(); i++) {
            if (hasMsgClickEvent(siblings.get(i))) lastMsgIdx = i;
        }
        // Only collapse when there are actual prefix siblings before this one
        return lastMsgIdx >= 1 ? lastMsgIdx : -1;
    }

    private static boolean hasMsgClickEvent(Component comp) {
        ClickEvent ce = comp.getStyle().getClickEvent();
        // Matching requires the trailing space, so a bare "/msg" command does not count.
        return ce instanceof ClickEvent.SuggestCommand sc
                && sc.command().startsWith("/msg ");
    }

    /**
     * Builds a compact component:
     *   [player-name literal] + [arrow + message siblings]
     *
     * The original style of {@code original} is kept as the root style; the name literal
     * takes the style of the sibling before the arrow.
     */
    private static Component buildStrippedChat(
            Component original,
            List<Component> siblings,
            int nickIdx, int arrowIdx, ModConfig cfg) {

        // ── Collect the text of the root and all siblings before the arrow ───
        StringBuilder sb = new StringBuilder();
        // Root text comes first because prefixes can live in the root literal as well as in
        // siblings.
        String own = ChatFormatting.stripFormatting(ownText(original));
        if (own != null) sb.append(own);
        for (int i = 0; i < arrowIdx; i++) {
            String t = ChatFormatting.stripFormatting(ownText(siblings.get(i)));
            if (t != null) sb.append(t);
        }
        String fullText = sb.toString().trim();

        // nick_text = last space-delimited token; everything before it = rank tail
        int lastSpace = fullText.lastIndexOf(' ');
        // Example: "[VIP] Bob" gives lastWord "Bob"; "Bob" alone has no space and leaves nothing
        // to collapse.
        String lastWord     = lastSpace < 0 ? fullText : fullText.substring(lastSpace + 1).trim();

        Component nickSib = siblings.get(nickIdx);
        boolean hasMultipleWords = lastSpace >= 0;

        // When nick stripping is enabled the SUGGEST_COMMAND click event on the nick sibling
        // tells us the real username (e.g. "/msg RealName").
        String realName    = cfg.stripNicksEnabled ? extractRealName(nickSib.getStyle()) : null;
        // A real name equal to the shown word is not a nickname, so it alone does not force a
        // rebuild.
        boolean nickChanges = realName != null && !realName.equals(lastWord);

        // Nothing to strip → return a fresh copy with siblings transformed. With the tag cleaner
        // off, a rank prefix alone is nothing to strip.
        if ((!hasMultipleWords || !cfg.chatTagCleanerEnabled) && !nickChanges) {
            // freshCopy drops the original siblings before they are appended again in transformed
            // form, avoiding duplicates.
            MutableComponent result = freshCopy(original);
            for (Component sib : siblings)
                result.append(transformComponent(sib, cfg));
            return result;
        }

        // The click event's name takes precedence over the displayed text when nick stripping is
        // on.
        String displayWord = realName != null ? realName : lastWord;
        // With the tag cleaner off, the rank prefix stays in front of the name.
        if (!cfg.chatTagCleanerEnabled && hasMultipleWords) displayWord = fullText.substring(0, lastSpace + 1) + displayWord;

        MutableComponent result =
                Component.literal("").withStyle(original.getStyle());

        // 1. Nick as literal text with the style of nickSib
        result.append(Component.literal(displayWord + " ")
                .withStyle(nickSib.getStyle()));

        // 2. Arrow + message siblings with inline transformation
        for (int i = arrowIdx; i < siblings.size(); i++)
            result.append(transformComponent(siblings.get(i), cfg));

        return result;
    }

    /**
     * Extracts the real username from a {@code SUGGEST_COMMAND("/msg <name>")} click event.
     * Returns {@code null} if no such event is present or the name is blank.
     */
    private static String extractRealName(Style style) {
        ClickEvent click = style.getClickEvent();
        if (click instanceof ClickEvent.SuggestCommand suggest) {
            String cmd = suggest.command();
            if (!cmd.startsWith("/msg ")) return null;
            // 5 is the length of "/msg ".
            String name = cmd.substring(5).trim();
            return name.isEmpty() ? null : name;
        }
        return null;
    }

    /** Splits {@code text} into styled segments, masking matched words with red asterisks. */
    private static MutableComponent censorText(
            String text, Style originalStyle, Pattern pat) {
        MutableComponent result =
                Component.empty();
        Matcher m = pat.matcher(text);
        int lastEnd = 0;
        while (m.find()) {
            // Skips empty segments when a match starts at the text start or right after the
            // previous match.
            if (m.start() > lastEnd)
                result.append(Component
                        .literal(text.substring(lastEnd, m.start()))
                        .withStyle(originalStyle));
            result.append(Component
                    .literal("*".repeat(m.end() - m.start()))
                    .withStyle(Style.EMPTY.withColor(ChatFormatting.RED)));
            lastEnd = m.end();
        }
        // Text after the last match, or the whole text if the loop found nothing, keeps the
        // original style.
        if (lastEnd < text.length())
            result.append(Component
                    .literal(text.substring(lastEnd))
                    .withStyle(originalStyle));
        return result;
    }

    /** Returns the text of a component's own contents only (not siblings). */
    private static String ownText(Component comp) {
        ComponentContents c = comp.getContents();
        return c instanceof PlainTextContents.LiteralContents lit
                ? lit.text() : "";
    }

    /**
     * Returns a new component with the same own contents and style as {@code original},
     * without its siblings.
     */
    private static MutableComponent freshCopy(
            Component original) {
        ComponentContents c = original.getContents();
        if (c instanceof PlainTextContents.LiteralContents lit)
            return Component.literal(lit.text()).withStyle(original.getStyle());
        return original.plainCopy().withStyle(original.getStyle());
    }

    // ── Profanity list fetch ─────────────────────────────────────────────────

    private static void fetchProfanityListAsync() {
        // The download runs off the client thread; until it succeeds the pattern stays null and
        // nothing is censored.
        Thread t = new Thread(() -> {
            try {
                // The address is a setting (system property), defaulting to the published list.
                String url = System.getProperty("pphelper.profanityUrl", "https://raw.githubusercontent.com/example-user/minecraft-profanity/refs/heads/main/profanity_filter.json");
                byte[] bytes;
                try (InputStream in = URI.create(url).toURL().openStream()) {
                    bytes = in.readAllBytes();
                }
                // The body must be a JSON array of strings; it is decoded with the platform
                // default charset.
                String[] words = new Gson().fromJson(new String(bytes), String[].class);
                // An empty or null list keeps the previous state, since an empty alternation would
                // not be a useful pattern.
                if (words == null || words.length == 0) return;

                profanityWords = Arrays.asList(words);
                // Words are quoted so regex characters match literally; word boundaries stop
                // matches inside longer words, case-insensitively.
                profanityPattern = Pattern.compile(
                        "\\b(" + profanityWords.stream()
                                .map(Pattern::quote)
                                .collect(Collectors.joining("|")) + ")\\b",
                        Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                PPHelperClient.LOGGER.warn("[PPHelper] Could not load the profanity list", e);
            }
        }, "PPHelper-ProfanityFetch");
        // Daemon so a stalled download cannot keep the game process alive on exit.
        t.setDaemon(true);
        t.start();
    }
}
