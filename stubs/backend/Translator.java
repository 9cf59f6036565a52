// Stand-in for the machine translation service the backend used: a "translation" is a marked copy of the sentence.
package backend;

public final class Translator {

    private Translator() {
    }

    public static String translate(String sentence) {
        return "[机器翻译] " + sentence;
    }
}
