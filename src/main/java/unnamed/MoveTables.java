package unnamed;

/**
 * Per-frame step tables of the pieces. A value is negated and then moved along the piece's `dir`,
 * so negative values move forward (a lunge, or a knock-back when the hit piece has taken the
 * attacker's facing) and positive values move back.
 */
public interface MoveTables {
    /** Rows for states 1 to 11, by sprite frame: combo hits, skills, throw, hit reactions. */
    int[][] STEP_OFFSETS = {
        { 0, -2, -2 },              // 1 combo hit
        { 0, -2, -2 },              // 2 combo hit
        { 0, -2, -3, -3 },          // 3 combo hit
        { 0, -3, -3 },              // 4 combo finisher
        { 0, -2, -4, -4 },          // 5 skill 1
        { 0, -2, -2, -2 },          // 6 skill 2
        { },                        // 7 skill 3
        { },                        // 8
        { },                        // 9 throw
        { -3, -2, -1 },             // 10 hit
        { -6, -5, -4, -3, -2, -1 }, // 11 knocked down
    };

    /** [form 0..6][state 21..26][frame]: attack, thrown, hit, heavy hit, launched, dying. */
    int[][][] FORM_STEP_OFFSETS = {
        { { 0, -2, -2 }, { -10, -10, -10 }, { -3, -2, -1 }, { -6, -5, -4, -3, -2, -1 }, { -2, -2, -2, -2, -1, -1 }, { } },
        { { 0, -4, -4, -4 }, { -10, -10, -10 }, { -3, -2, -1 }, { -6, -5, -4, -3, -2, -1 }, { -2, -2, -2, -2, -1, -1 }, { } },
        { { 0, -2, -2 }, { -10, -10, -10 }, { -3, -2, -1 }, { -6, -5, -4, -3, -2, -1 }, { -2, -2, -2, -2, -1, -1 }, { } },
        { { 0, -2, -2 }, { -10, -10, -10 }, { -3, -2, -1 }, { -6, -5, -4, -3, -2, -1 }, { -2, -2, -2, -2, -1, -1 }, { } },
        { { }, { }, { }, { }, { }, { } },
        { { }, { }, { }, { }, { }, { } },
        { { }, { }, { }, { }, { }, { } },
    };

    /** Pixels per sprite step of the live shot, by frame of its animation (40 + facing). */
    int[] THROW_STEPS = { 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8 };
}
