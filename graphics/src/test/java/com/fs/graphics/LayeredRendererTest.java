/*
 * Checks LayeredRenderer's drawing order and its bookkeeping as items are added, recompiled,
 * removed and cleared. Each Item logs its name plus the layer's ordinal: BACK 0, MID 1, FRONT 2.
 */
package com.fs.graphics;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class LayeredRendererTest
{
	enum Layer { BACK, MID, FRONT }

	static class Item implements LayeredRenderable<Layer, List<String>>
	{
		final String name;
		EnumSet<Layer> layers;

		Item(String name, EnumSet<Layer> layers)
		{
			this.name = name;
			this.layers = layers;
		}

		public EnumSet<Layer> getActiveLayers()
		{
			return layers;
		}

		public void render(Layer layer, List<String> log)
		{
			log.add(name + layer.ordinal());
		}
	}

	/**
	 * Layers run in enum order, and items run in add order within a layer. Adding a a second time
	 * does not draw it twice, and an item with null layers draws nothing.
	 */
	@Test
	public void rendersInLayerThenAddOrder()
	{
		LayeredRenderer<Layer, List<String>> r = new LayeredRenderer<Layer, List<String>>(Layer.class);
		Item a = new Item("a", EnumSet.of(Layer.FRONT, Layer.BACK));
		Item b = new Item("b", EnumSet.of(Layer.BACK, Layer.MID));
		r.add(a);
		r.add(b);
		r.add(a);
		r.add(new Item("none", null));
		List<String> log = new ArrayList<String>();
		r.render(log);
		assertEquals(List.of("a0", "b0", "b1", "a2"), log);

		log.clear();
		r.renderExcluding(log, Layer.BACK, Layer.FRONT);
		assertEquals(List.of("b1"), log);

		log.clear();
		r.renderOnly(log, Layer.FRONT);
		assertEquals(List.of("a2"), log);
	}

	/**
	 * recompile re-reads a's layers and puts it after b in BACK. remove drops b from the layers it
	 * was added to, even though b's layers now say MID. clearLayer empties one layer and clearAll
	 * empties all of them.
	 */
	@Test
	public void removeRecompileAndClear()
	{
		LayeredRenderer<Layer, List<String>> r = new LayeredRenderer<Layer, List<String>>(Layer.class);
		Item a = new Item("a", EnumSet.of(Layer.BACK));
		Item b = new Item("b", EnumSet.of(Layer.BACK, Layer.FRONT));
		r.add(a);
		r.add(b);
		List<String> log = new ArrayList<String>();

		a.layers = EnumSet.of(Layer.MID, Layer.BACK);
		r.recompile(a);
		r.render(log);
		assertEquals(List.of("b0", "a0", "a1", "b2"), log);

		log.clear();
		b.layers = EnumSet.of(Layer.MID);
		r.remove(b);
		r.render(log);
		assertEquals(List.of("a0", "a1"), log);

		log.clear();
		r.add(b);
		r.clearLayer(Layer.MID);
		r.render(log);
		assertEquals(List.of("a0"), log);

		log.clear();
		r.clearAll();
		r.render(log);
		assertTrue(log.isEmpty());
	}
}
