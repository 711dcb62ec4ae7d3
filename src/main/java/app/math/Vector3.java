package app.math;

/**
 * Three floats: a position, a rotation in degrees, or a per-frame step.
 */
public final class Vector3
{
	public float x, y, z;
}
