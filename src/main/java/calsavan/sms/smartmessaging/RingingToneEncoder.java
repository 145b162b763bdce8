package calsavan.sms.smartmessaging;

import calsavan.util.OctetList;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**<p>Encodes a ringing tone into the binary Smart Messaging ringing tone format.
 *
 * <p>An encoder can be created from a RTX string, a tone composer format
 * based on RTTTL, or from a list of RTX instructions.
 *
 * <p>A RTX string consists of a title, an optional section with default
 * settings and the melody, separated by colons.
 */
public class RingingToneEncoder implements Encoder
{
    // values read from metadata
    private int defaultScale = SCALE_1760;
    /**
     * These defaults hold until the RTX settings section or the setters change them. A control in
     * the melody changes only the encoded stream, never these fields.
     */
    private int defaultDuration = DURATION_4;
    private int defaultTempo = TEMPO_63;
    private int defaultStyle = STYLE_NATURAL;
    private String title = "Untitled";

    // all instruction in this RTX file
    private Vector listInstruction;

    /**
     * Maps RTX duration text to DURATION_* codes. The values must stay equal to those constants,
     * because encode writes them unchanged.
     */
    private static Hashtable tableRTXDuration = new Hashtable();
    static
    {
        // DURATION_1, DURATION_2, DURATION_4, DURATION_8, DURATION_16, DURATION_32
        tableRTXDuration.put("1",  new Integer(0));
        tableRTXDuration.put("2",  new Integer(1));
        tableRTXDuration.put("4",  new Integer(2));
        tableRTXDuration.put("8",  new Integer(3));
        tableRTXDuration.put("16", new Integer(4));
        tableRTXDuration.put("32", new Integer(5));
    }

    /**
     * The key for note B is "h". A token starting with 'b' is a tempo control in setTones, so it
     * can never name a note.
     */
    private static Hashtable tableRTXNote = new Hashtable();
    static
    {
        // PAUSE, C, C_SHARP, D, D_SHARP, E, F, F_SHARP, G, G_SHARP, A, A_SHARP, B
        tableRTXNote.put("p",  new Integer(0));
        tableRTXNote.put("c",  new Integer(1));
        tableRTXNote.put("c#", new Integer(2));
        tableRTXNote.put("d",  new Integer(3));
        tableRTXNote.put("d#", new Integer(4));
        tableRTXNote.put("e",  new Integer(5));
        tableRTXNote.put("f",  new Integer(6));
        tableRTXNote.put("f#", new Integer(7));
        tableRTXNote.put("g",  new Integer(8));
        tableRTXNote.put("g#", new Integer(9));
        tableRTXNote.put("a",  new Integer(10));
        tableRTXNote.put("a#", new Integer(11));
        tableRTXNote.put("h",  new Integer(12));
    }

    /**
     * The key order differs from the value order. The values must match STYLE_*, for example "s"
     * gives 2, which is STYLE_STACCATO.
     */
    private static Hashtable tableRTXStyle = new Hashtable();
    static
    {
        // STYLE_STACCATO, STYLE_NATURAL, STYLE_CONTINUOUS
        tableRTXStyle.put("s",  new Integer(2));
        tableRTXStyle.put("n",  new Integer(0));
        tableRTXStyle.put("c",  new Integer(1));
    }

    /**
     * Octave digits "4" to "7" give SCALE_440 to SCALE_3520, that is codes 0 to 3.
     */
    private static Hashtable tableRTXScale = new Hashtable();
    static
    {
        // SCALE_440, SCALE_880, SCALE_1760, SCALE_3520
        tableRTXScale.put("4",  new Integer(0));
        tableRTXScale.put("5",  new Integer(1));
        tableRTXScale.put("6",  new Integer(2));
        tableRTXScale.put("7",  new Integer(3));
    }
    
    private static Hashtable tableRTXTempo = new Hashtable();
    static
    {
        /* TEMPO values, in beats per minute:<br>
         *   TEMPO_25,  TEMPO_28,  TEMPO_31,  TEMPO_35,  TEMPO_40,  TEMPO_45,<br>
         *   TEMPO_50,  TEMPO_56,  TEMPO_63,  TEMPO_70,  TEMPO_80,  TEMPO_90,<br>
         *   TEMPO_100, TEMPO_112, TEMPO_125, TEMPO_140, TEMPO_160, TEMPO_180,<br>
         *   TEMPO_200, TEMPO_225, TEMPO_250, TEMPO_285, TEMPO_320, TEMPO_355,<br>
         *   TEMPO_400, TEMPO_450, TEMPO_500, TEMPO_565, TEMPO_635, TEMPO_715,<br>
         *   TEMPO_800, TEMPO_900
         */
        String[] keys =
        {
            "25", "28", "31", "35", "40", "45", "50", "56", "63", "70", "80",
            "90", "100", "112", "125", "140", "160", "180", "200", "225", "250",
            "285", "320", "355", "400", "450", "500", "565", "635", "715", "800", "900"
        };
        // The array index is the tempo code, so the keys must stay in TEMPO_* order. For example
        // "63" sits at index 8, which is TEMPO_63.
        for (int n = 0; n < keys.length; n++)
            tableRTXTempo.put(keys[n], new Integer(n));
    }

    /* DURATION values of 1, 2, 4, 8, 16, and 32, as fractions
     * 1/<i>duration</i> of a whole note.
     */
    public static final int DURATION_1 = 0;
    public static final int DURATION_2 = 1;
    public static final int DURATION_4 = 2;
    public static final int DURATION_8 = 3;
    public static final int DURATION_16 = 4;
    public static final int DURATION_32 = 5;

    /* Notes are constants for NOTE_PAUSE, NOTE_C, NOTE_C_SHARP, NOTE_D,
     * NOTE_D_SHARP, etc.
     */
    public static final int NOTE_PAUSE = 0;
    public static final int NOTE_C = 1;
    public static final int NOTE_C_SHARP = 2;
    public static final int NOTE_D = 3;
    public static final int NOTE_D_SHARP = 4;
    public static final int NOTE_E = 5;
    public static final int NOTE_F = 6;
    public static final int NOTE_F_SHARP = 7;
    public static final int NOTE_G = 8;
    public static final int NOTE_G_SHARP = 9;
    public static final int NOTE_A = 10;
    public static final int NOTE_A_SHARP = 11;
    public static final int NOTE_B = 12;

    /* SCALE; four scales match 440, 880, 1760, and 3520Hz.
     */
    public static final int SCALE_440 = 0;
    public static final int SCALE_880 = 1;
    public static final int SCALE_1760 = 2;
    public static final int SCALE_3520 = 3;

    /* STYLE values: natural, continuous and staccato.
     */
    public static final int STYLE_NATURAL = 0;
    public static final int STYLE_CONTINUOUS = 1;
    public static final int STYLE_STACCATO = 2;

    /* specify special durations<br>
     * VALUES 00 none,
     * 01 dotted note,
     * 10 double dotted note,
     * 11 two thirds of the duration
     */
    private static final int DURATION_SPECIFIER_NONE = 0;
    private static final int DURATION_SPECIFIER_DOTTED = 1;
    private static final int DURATION_SPECIFIER_DOUBLEDOTTED = 2;
    private static final int DURATION_SPECIFIER_TWOTHIRDS = 3;

    /**<p>TEMPO values, in beats per minute:
     * <br>TEMPO_25, TEMPO_28, TEMPO_31, TEMPO_35, TEMPO_40, TEMPO_45,
     * <br>TEMPO_50, TEMPO_56, TEMPO_63, TEMPO_70, TEMPO_80, TEMPO_90,
     * <br>TEMPO_100, TEMPO_112, TEMPO_125, TEMPO_140, TEMPO_160, TEMPO_180,
     * <br>TEMPO_200, TEMPO_225, TEMPO_250, TEMPO_285, TEMPO_320, TEMPO_355,
     * <br>TEMPO_400, TEMPO_450, TEMPO_500, TEMPO_565, TEMPO_635, TEMPO_715,
     * <br>TEMPO_800, TEMPO_900
     */
    public static final int TEMPO_25 = 0;
    public static final int TEMPO_28 = 1;
    public static final int TEMPO_31 = 2;
    public static final int TEMPO_35 = 3;
    public static final int TEMPO_40 = 4;
    public static final int TEMPO_45 = 5;
    public static final int TEMPO_50 = 6;
    public static final int TEMPO_56 = 7;
    public static final int TEMPO_63 = 8;
    public static final int TEMPO_70 = 9;
    public static final int TEMPO_80 = 10;
    public static final int TEMPO_90 = 11;
    public static final int TEMPO_100 = 12;
    public static final int TEMPO_112 = 13;
    public static final int TEMPO_125 = 14;
    public static final int TEMPO_140 = 15;
    public static final int TEMPO_160 = 16;
    public static final int TEMPO_180 = 17;
    public static final int TEMPO_200 = 18;
    public static final int TEMPO_225 = 19;
    public static final int TEMPO_250 = 20;
    public static final int TEMPO_285 = 21;
    public static final int TEMPO_320 = 22;
    public static final int TEMPO_355 = 23;
    public static final int TEMPO_400 = 24;
    public static final int TEMPO_450 = 25;
    public static final int TEMPO_500 = 26;
    public static final int TEMPO_565 = 27;
    public static final int TEMPO_635 = 28;
    public static final int TEMPO_715 = 29;
    public static final int TEMPO_800 = 30;
    public static final int TEMPO_900 = 31;

    // defaults that are not written explicitly into the encoded tone
    private static final int SM_DEFAULT_TEMPO = TEMPO_63;
    private static final int SM_DEFAULT_STYLE = STYLE_NATURAL;
    private static final int SM_DEFAULT_SCALE = SCALE_880;

    
    /**
     * The constructor for a RTXEncoder.
     * Valid RTX strings are in the form: [name]:[settings]:[melody]
     * or [name]:[melody].
     * <br><br>Available settings are:
     * <br>
     * <br>d - The default duration. Valid entries are 1, 2, 4, 8, 16 and 32.
     * <br>o - The default scale. Valid entries are 4, 5, 6 and 7.
     * <br>b - The default tempo. Valid entries are 25, 28, 31, 35, 40, 45,
     *         50, 56, 63, 70, 80, 90, 100, 112, 125, 140, 160, 180, 200, 225,
     *         250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800 and 900.
     * <br>s - The playing style. Valid entries are n, s and c for
     *         natural, staccato and continuous.
     * <br><br>Valid notes in the melody are: p, c, c#, d, d#, e, f, f#, g,
     * g#, a, a# and h, each optionally preceded by a duration and followed
     * by a scale digit and a dot. The melody may also contain o, b and s
     * controls.
     * @param rtx A String containing the RTX.
     * @throws IllegalArgumentException If the RTX string is invalid.
     */
    public RingingToneEncoder(String rtx)
        throws IllegalArgumentException
    {
        // StringTokenizer drops empty sections, so "a::b" counts as two sections. The title can
        // never contain ':'.
        StringTokenizer st = new StringTokenizer(rtx, ":");
        if ((st.countTokens() < 2) || (st.countTokens() > 3))
            throw new IllegalArgumentException("Invalid numer of sections");

        setTitle(st.nextToken());
        // The title is already taken here. If two tokens are left, the first one is the settings
        // section.
        if (st.countTokens() == 2)
            setControls(st.nextToken());
        // The list must exist before setTones, which appends to it.
        listInstruction = new Vector();
        setTones(st.nextToken());
    }
    
    /**
     * Convenience constructor. The ringing tone is constructed from any RTXInstruction.
     * @param instructions The notes for this ringing tone.
     */
    public RingingToneEncoder(RTXInstruction[] instructions)
        throws IllegalArgumentException
    {
        // A null array throws NullPointerException. The title and defaults keep their field
        // values, so the title is "Untitled".
        if (instructions.length == 0)
            throw new IllegalArgumentException("No instructions specified");
        listInstruction = new Vector();
        for (int n = 0; n < instructions.length; n++)
            listInstruction.addElement(instructions[n]);
    }

    /**<p>Encoding of a ringing tone in a byte array.
     * @return A byte array containing the encoded ringing tone.
     */
    public byte[] encode()
    {
        // Widths are in bits, and each value fits its field. For example a note of at most 12 fits
        // 4 bits, a tempo of at most 31 fits 5, and a scale of at most 3 fits 2.
        OctetList ol = new OctetList();
        // header
        ol.write(2, 8);
        ol.write(74, 8);

        ol.write(29, 7);
        ol.write(1, 3);
        
        // title
        ol.write(title.length(), 4);
        for (int n = 0; n < title.length(); n++)
            ol.write(title.charAt(n), 8);
        
        // pattern header
        int patternCount = 0;
        ol.write(1, 8);
        ol.write(0, 3);
        ol.write(0, 2);
        ol.write(0, 4);

        // number of following instructions, filled in at the end
        OctetList.Position posPatternLength = ol.getPosition();
        // Reserved byte; it is overwritten with patternCount once all instructions are written.
        // With an 8-bit field, counts above 255 do not fit.
        ol.write(0, 8);

        // Values equal to the SM_DEFAULT_* values are left out, which keeps the tone short.
        if (defaultTempo != SM_DEFAULT_TEMPO)
        {
            ol.write(4, 3);
            ol.write(defaultTempo, 5);
            patternCount++;
        }
        if (defaultScale != SM_DEFAULT_SCALE)
        {
            ol.write(2, 3);
            ol.write(defaultScale, 2);
            patternCount++;
        }
        if (defaultStyle != SM_DEFAULT_STYLE)
        {
            ol.write(3, 3);
            ol.write(defaultStyle, 2);
            patternCount++;
        }

        // songDefaultScale follows the o controls in the melody. songCurrentScale is the scale
        // last put in effect, so a scale instruction is written only when a tone needs a different
        // one.
        int songDefaultScale = defaultScale;
        int songCurrentScale = defaultScale;
        Iterator i = listInstruction.iterator();
        while (i.hasNext())
        {
            RTXInstruction instr = (RTXInstruction)i.next();
            if (instr instanceof ControlInstruction)
            {
                ControlInstruction ci = (ControlInstruction)instr;
                switch (ci.getType())
                {
                case ControlInstruction.CONTROL_TEMPO:
                    ol.write(4, 3);
                    ol.write(ci.getValue(), 5);
                    patternCount++;
                    break;
                case ControlInstruction.CONTROL_SCALE:
                    // This writes nothing by itself. It takes effect at the next tone that uses
                    // the default scale and differs from the current one.
                    songDefaultScale = ci.getValue();
                    break;
                case ControlInstruction.CONTROL_STYLE:
                    ol.write(3, 3);
                    ol.write(ci.getValue(), 2);
                    patternCount++;
                    break;
                }
                // Duration controls and unknown controls reach here without writing anything.
                // setTones never creates a duration control from the melody, because 'd' there
                // starts note D.
                continue; // nothing more for control elements
            }
            
            // Every instruction that is not a control must be a ToneInstruction, or this cast
            // throws ClassCastException.
            ToneInstruction ti = (ToneInstruction)instr;
            
            // tone scale
            int scale = (ti.getScale() == RTXInstruction.RTX_DEFAULT) ?
                songDefaultScale : ti.getScale();
            if (scale != songCurrentScale)
            { // scale (octave) changed
                ol.write(2, 3);
                ol.write(scale, 2);
                patternCount++;
                songCurrentScale = scale;
            }

            // note
            ol.write(1, 3);
            ol.write(ti.getNote(), 4);
            // A tone without its own duration uses the encoder's defaultDuration, which is never
            // written as a control.
            ol.write((ti.getDuration() == RTXInstruction.RTX_DEFAULT) ?
                defaultDuration : ti.getDuration(), 3);
            ol.write(ti.getSpecifier(), 2);

            patternCount++;
        }

        // terminating the pattern
        ol.write(0, 8);

        // Go back to the reserved byte and write the final count there. The terminating byte is
        // not counted.
        ol.setPosition(posPatternLength);
        ol.write(patternCount, 8);

        return ol.getBytes();
    }
    
    /**
     * Get the default duration.
     * @return Returns the defaultDuration.
     */
    public int getDefaultDuration()
    {
        return defaultDuration;
    }
    /**
     * Set the default duration.
     * @param defaultDuration The defaultDuration to set.
     */
    public void setDefaultDuration(int defaultDuration)
    {
        this.defaultDuration = defaultDuration;
    }
    /**
     * Get the default scale.
     * @return Returns the defaultScale.
     */
    public int getDefaultScale()
    {
        return defaultScale;
    }
    /**
     * Set the default scale.
     * @param defaultScale The defaultScale to set.
     */
    public void setDefaultScale(int defaultScale)
    {
        this.defaultScale = defaultScale;
    }
    /**
     * Get the playing style.
     * @return Returns the playing style.
     */
    public int getDefaultStyle()
    {
        return defaultStyle;
    }
    /**
     * Set the playing style.
     * @param defaultStyle The playing style to set.
     */
    public void setDefaultStyle(int defaultStyle)
    {
        this.defaultStyle = defaultStyle;
    }
    /**
     * Get the default tempo.
     * @return Returns the default tempo.
     */
    public int getDefaultTempo()
    {
        return defaultTempo;
    }
    /**
     * Set the default tempo.
     * @param defaultTempo The default tempo to set.
     */
    public void setDefaultTempo(int defaultTempo)
    {
        this.defaultTempo = defaultTempo;
    }
    /**
     * Get the title of this ringing tone.
     * @return Returns the title.
     */
    public String getTitle()
    {
        return title;
    }
    /**
     * Set the title of this ringing tone.
     * @param title The title to set.
     */
    public void setTitle(String title)
        throws IllegalArgumentException
    {
        // The limit of 15 comes from the 4-bit title length field in encode. An empty title is
        // rejected too.
        if ((title.length() < 1) || (title.length() > 15))
            throw new IllegalArgumentException("Invalid title length");
        this.title = title;
    }
    
    /**
     * The parse helpers lowercase their input, so "C#" and "c#" match the same key. Unknown text
     * throws IllegalArgumentException.
     */
    private int parseRTXDuration(String value)
        throws IllegalArgumentException
    {
        Integer i = (Integer)tableRTXDuration.get(value.toLowerCase());
        if (i == null)
            throw new IllegalArgumentException("Invalid duration value: " + value);
        return i.intValue();
    }

    private int parseRTXNote(String value)
        throws IllegalArgumentException
    {
        Integer i = (Integer)tableRTXNote.get(value.toLowerCase());
        if (i == null)
            throw new IllegalArgumentException("Invalid note value: " + value);
        return i.intValue();
    }

    private int parseRTXScale(String value)
        throws IllegalArgumentException
    {
        Integer i = (Integer)tableRTXScale.get(value.toLowerCase());
        if (i == null)
            throw new IllegalArgumentException("Invalid scale value: " + value);
        return i.intValue();
    }

    private int parseRTXStyle(String value)
        throws IllegalArgumentException
    {
        Integer i = (Integer)tableRTXStyle.get(value.toLowerCase());
        if (i == null)
            throw new IllegalArgumentException("Invalid style value: " + value);
        return i.intValue();
    }

    private int parseRTXTempo(String value)
        throws IllegalArgumentException
    {
        Integer i = (Integer)tableRTXTempo.get(value.toLowerCase());
        if (i == null)
            throw new IllegalArgumentException("Invalid tempo value: " + value);
        return i.intValue();
    }

    /**
     * Settings are comma-separated, and a later entry overrides an earlier one of the same kind.
     * An unknown letter gives CONTROL_UNKNOWN and changes nothing.
     */
    private void setControls(String controls)
        throws IllegalArgumentException
    {
        StringTokenizer st = new StringTokenizer(controls, ",");
        while (st.hasMoreTokens())
        {
            String controlpart = st.nextToken();
            ControlInstruction ci = new ControlInstruction(controlpart);
            switch (ci.getType())
            {
            case ControlInstruction.CONTROL_DURATION:
                defaultDuration = ci.getValue();
                break;
            case ControlInstruction.CONTROL_SCALE:
                defaultScale = ci.getValue();
                break;
            case ControlInstruction.CONTROL_STYLE:
                defaultStyle = ci.getValue();
                break;
            case ControlInstruction.CONTROL_TEMPO:
                defaultTempo = ci.getValue();
                break;
            }
        }
    }

    /**
     * The first character decides the kind of instruction. Only o, b and s become controls. A
     * token of only spaces is empty after trim, and charAt(0) then throws
     * StringIndexOutOfBoundsException.
     */
    private void setTones(String tones)
        throws IllegalArgumentException
    {
        StringTokenizer st = new StringTokenizer(tones, ",");
        while (st.hasMoreTokens())
        {
            String instr = st.nextToken().trim();
            char c = Character.toLowerCase(instr.charAt(0));
            if ((c == 'o') || (c == 'b') || (c == 's'))
                listInstruction.addElement(new ControlInstruction(instr));
            else
                listInstruction.addElement(new ToneInstruction(instr));
        }
    }
    
    /**
     * RTX_DEFAULT marks a field the text left out. encode replaces it with the default in force at
     * that point.
     */
    protected abstract class RTXInstruction
    {
        /** Indicates that the default value should be used.<p>
         * E.g. ToneInstruction.getDuration.
         */
        protected static final int RTX_DEFAULT = -1;
    }

    public class ControlInstruction extends RTXInstruction
    {
        /** Used by getType. Indicates that the control letter was not
         * recognised.
         */
        public static final int CONTROL_UNKNOWN = -1;
        /** Used by getType. Indicates that the ControlInstruction is a scale
         * specifier (o=4).
         */
        public static final int CONTROL_SCALE = 0;
        /** Used by getType. Indicates that the ControlInstruction is a duration
         * specifier (d=16).
         */
        public static final int CONTROL_DURATION = 1;
        /** Used by getType. Indicates that the ControlInstruction is a tempo
         * specifier (b=160).
         */
        public static final int CONTROL_TEMPO = 2;
        /** Used by getType. Indicates that the ControlInstruction is a style
         * specifier (s=n).
         */
        private static final int CONTROL_STYLE = 3;

        /**
         * An unrecognised control letter leaves the type as CONTROL_UNKNOWN and the value as 0.
         */
        private int type = CONTROL_UNKNOWN;
        private int value;

        /**
         * The values are stored unchecked, so callers must pass the codes the tables would
         * produce.
         */
        public ControlInstruction(int type, int value)
        {
            this.type = type;
            this.value = value;
        }
        
        public ControlInstruction(String instruction)
            throws IllegalArgumentException
        {
            instruction = instruction.trim();
            // Two characters is the minimum, a letter plus one value character. "o=" passes this
            // check, but its empty value is rejected by the parse helper.
            if (instruction.length() < 2)
                throw new IllegalArgumentException("Invalid control instruction format: " + instruction);
            
            // The '=' is optional. Both "b=125" and "b125" give the value "125", which is tempo
            // code 14.
            int valpos = (instruction.charAt(1) == '=') ? 2 : 1;
            String val = instruction.substring(valpos);
            
            switch (Character.toLowerCase(instruction.charAt(0)))
            {
            case 'o':
                type = CONTROL_SCALE;
                value = parseRTXScale(val);
                break;
            case 'd':
                type = CONTROL_DURATION;
                value = parseRTXDuration(val);
                break;
            case 'b':
                type = CONTROL_TEMPO;
                value = parseRTXTempo(val);
                break;
            case 's':
                type = CONTROL_STYLE;
                value = parseRTXStyle(val);
                break;
            }
            
        }
        
        /**
         * Get the type of this ControlInstruction.
         * @return Returns the ControlInstruction's type. Should be one of
         * CONTROL_DURATION, CONTROL_SCALE, CONTROL_TEMPO, CONTROL_STYLE, or CONTROL_UNKNOWN.
         */
        public int getType()
        {
            return type;
        }
        /**
         * Get the value of this ControlInstruction.
         * @return Returns the ControlInstruction's value.
         */
        public int getValue()
        {
            return value;
        }
    }
    
    public class ToneInstruction extends RTXInstruction
    {
        private int duration = RTX_DEFAULT;
        private int note = RTX_DEFAULT;
        private int scale = RTX_DEFAULT;
        private int specifier = DURATION_SPECIFIER_NONE;

        public ToneInstruction(int duration, int note, int scale, int specifier)
            throws IllegalArgumentException
        {
            this.duration = duration;
            this.note = note;
            this.scale = scale;
            this.specifier = specifier;
        }
        
        public ToneInstruction(String instruction)
            throws IllegalArgumentException
        {
            instruction = instruction.trim();
            // Six characters is the longest form: two duration digits, a note with '#', an octave
            // digit and a dot, as in "16c#6.".
            if ((instruction.length() < 1) || (instruction.length() > 6))
                throw new IllegalArgumentException("Invalid control instruction format");
            int pos1 = 0, pos2 = 0;

            // note duration
            if (Character.isDigit(instruction.charAt(0)))
            {
                // One or two leading digits give the duration. A lone digit such as "4" throws
                // StringIndexOutOfBoundsException at the next charAt.
                pos2++;
                if (Character.isDigit(instruction.charAt(pos2)))
                    pos2++;
                duration = parseRTXDuration(instruction.substring(0, pos2));
            }

            // note
            pos1 = pos2;
            // The note is one letter plus an optional '#'. For example "8c#5." gives duration 3,
            // note 2, scale 1 and the dotted specifier.
            pos2++;
            if (instruction.length() > pos2)
            {
                if (instruction.charAt(pos2) == '#')
                    pos2++;
            }
            note = parseRTXNote(instruction.substring(pos1, pos2));

            // scale
            if (instruction.length() > pos2)
            {
                if (Character.isDigit(instruction.charAt(pos2)))
                {
                    // Only one octave digit is read. With no digit, the scale stays RTX_DEFAULT.
                    scale = parseRTXScale(instruction.substring(pos2, pos2 + 1));
                    pos2++;
                }
            }

            // special duration
            if (instruction.length() > pos2)
            {
                // Only a trailing '.' is recognised, and it gives the dotted specifier. Any other
                // trailing characters are ignored.
                if (instruction.charAt(pos2) == '.')
                    specifier = DURATION_SPECIFIER_DOTTED;
            }
        }
        
        /**
         * @return Returns the duration of this RTX tone.
         */
        public int getDuration()
        {
            return duration;
        }

        /**
         * @return Returns the note of this RTX tone.
         */
        public int getNote()
        {
            return note;
        }

        /**
         * @return Returns the scale of this RTX tone.
         */
        public int getScale()
        {
            return scale;
        }

        /**
         * @return Returns the specifier of this RTX tone.
         */
        public int getSpecifier()
        {
            return specifier;
        }
    }
}
