// Stand-in in stubs/: the first commit names this outside library class, which no registry serves
// under this name. IntObjectMap uses b as its binary search.
package androidx.activity;

public final class d_2
{
	/**
	 * Searches keys[0, size), which must be ascending, for key: its index when found, otherwise
	 * ~(the index where it would be inserted).
	 */
	public static int b( int size, int key, int[] keys )
	{
		int low = 0;
		int high = size - 1;
		while( low <= high )
		{
			int middle = (low + high) >>> 1;
			if( keys[middle] < key )
				low = middle + 1;
			else if( keys[middle] > key )
				high = middle - 1;
			else
				return middle;
		}
		return ~low;
	}
}
