package com.ralnoro.wadmin.visuals.common.enhancededitor;

/** Gives the render of a token. */
public interface RenderProvider {
	Render getRenderByToken(Token token);
}
