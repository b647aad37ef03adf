package altera.util;

/**
 * The memory types an interface can drive, with the text that mem_if_memtype holds for each.
 */
public enum EMemoryType {
    DDR("DDR SDRAM"),
    DDR2("DDR2 SDRAM"),
    DDR3("DDR3 SDRAM"),
    QDR2("QDRII SRAM"),
    QDR2P("QDRII+ SRAM");

    private final String text;

    EMemoryType(String text) {
        this.text = text;
    }

    /** Reads a mem_if_memtype text, case ignored; an unknown text throws IllegalArgumentException. */
    public static EMemoryType fromString(String text) {
        for (EMemoryType type : values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown memory type \"" + text + "\"");
    }

    @Override
    public String toString() {
        return text;
    }
}
