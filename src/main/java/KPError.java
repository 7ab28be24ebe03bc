/*
 * Records one puzzle error: a type code plus the x, y, z position where it was found. Codes 0 to 2
 * count as sum errors and codes 3 and above as part errors, and the agree methods match a position
 * against one kind or the other. Only overlap errors carry a list of integer points, and clone
 * copies that list deeply.
 */
import java.util.ArrayList;

public class KPError implements Cloneable {
	static final int	ER_SUM_USELESS = 0;
	static final int	ER_SUM_DATA_OVERLIMIT = 1;
	static final int	ER_SUM_PARTNUM_OVERLIMIT = 2;
	private final int	ER_SUM = ER_SUM_PARTNUM_OVERLIMIT;
	static final int	ER_PART_OVERLAP = 3;
	static final int	ER_PART_UNFIT = 4;

	static final int	ER_PART_NONE = 5;
	static final int	ER_SUM_NONE = 6;
	static final int	ER_FRAGMENT = 7;
	static final int	ER_NONE = 8;

	int	type;
	int sumX;
	int sumY;
	int sumZ;
	ArrayList<Integer> overlap = null;
	
	public KPError(int t, int x, int y, int z) {
		type = t;
		sumX = x;
		sumY = y;
		sumZ = z;
		// Only ER_PART_OVERLAP gets a list, so addOverlapPoint should be called only on errors of
		// that type.
		if (type == ER_PART_OVERLAP)
			overlap = new ArrayList<Integer>();
	}
	/**
	 * The list is copied element by element, so points added to a clone never show up in the
	 * original.
	 */
	private KPError (KPError er) {
		type = er.type;
		sumX = er.sumX;
		sumY = er.sumY;
		sumZ = er.sumZ;
		if (er.overlap != null) {
			overlap = new ArrayList<Integer>();
			for(int o = 0; o < er.overlap.size(); o++)
				overlap.add(er.overlap.get(o));
		}
	}
	public KPError clone() {
		return new KPError(this);
	}
	public void addOverlapPoint(int p) {
		overlap.add(p);
	}
	public boolean agreeErrorPos(int x, int y, int z) {
		if (sumX == x && sumY == y && sumZ == z)
			return true;
		return false;
	}
	/**
	 * The test compares against ER_SUM, which is 2: ER_SUM_DATA_OVERLIMIT (1) is a sum error,
	 * while ER_PART_OVERLAP (3), ER_PART_NONE (5) and ER_NONE (8) are not.
	 */
	public boolean isSumError() {
		if (type <= ER_SUM)
			return true;
		return false;
	}
	public boolean agreeSumErrorPos(int x, int y, int z) {
		if (agreeErrorPos(x, y, z) && isSumError())
			return true;
		return false;
	}
	public boolean agreePartErrorPos(int x, int y, int z) {
		if (agreeErrorPos(x, y, z) && !isSumError())
			return true;
		return false;
	}
}
