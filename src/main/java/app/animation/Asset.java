/*
 * Base fields shared by loaded assets: name, type label, log tag, shader program and two counters.
 */
package app.animation;

import app.gl.ShaderProgram;

public abstract class Asset
{
	
	public String name = "undefined";
    public String typeName ="Suck";
    public String tag = "Not Set";
    public ShaderProgram shaderProgram;
    
    public int count, section;
    

	
}
