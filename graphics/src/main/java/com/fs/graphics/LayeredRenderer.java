package com.fs.graphics;

import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This will allow separating any collection of renderable elements into separate 'layers'.
 * 
 * Layers are rendered in the order that they were declared.
 */
public class LayeredRenderer<T extends Enum<T>, V> implements DoNotObfuscate
{
	/**
	 * getList creates each layer's list on first access. Within a layer, entries render in the
	 * order they were added.
	 */
	private Map<T, List<LayeredRenderable<T, V>>> layers = new HashMap<T, List<LayeredRenderable<T, V>>>();
	private Class<T> layerEnumClass;
	
	public LayeredRenderer(Class<T> clazz) {
		this.layerEnumClass = clazz;
	}
	
	/**
	 * Will render all layers.    Layers are rendered in the order that they are declared.
	 */
	public void render(V context)
	{
		// EnumSet iterates in declaration order, and that order is the layer order.
		for(T layer : EnumSet.allOf(layerEnumClass))
		{
			for(LayeredRenderable<T, V> renderMe : getList(layer))
			{
				renderMe.render(layer, context);
			}
		}
	}
	
	/**
	 * Render all layers except the specified layer(s).  Layers are rendered in the order that they are declared.
	 */
	@SuppressWarnings("unchecked")
	public void renderExcluding(V context, T... layerExceptions)
	{
		EnumSet<T> allLayers = EnumSet.allOf(layerEnumClass);
		Set<T> exceptionSet = new LinkedHashSet<T>();
		// A null varargs array excludes nothing.
		if(layerExceptions != null)
		{
			exceptionSet.addAll(Arrays.asList(layerExceptions));
		}
		
		for(T layer : allLayers)
		{
			if(exceptionSet.contains(layer)) continue;
			
			for(LayeredRenderable<T, V> renderMe : getList(layer))
			{
				renderMe.render(layer, context);
			}
		}
	}
	
	/**
	 * Only render the specified layer.
	 */
	public void renderOnly(V context, T layer)
	{
		for(LayeredRenderable<T, V> renderMe : getList(layer))
		{
			renderMe.render(layer, context);
		}
	}
	
	public void add(LayeredRenderable<T, V> toAdd)
	{
		// A renderable whose active layers are null is not added to any layer.
		if(toAdd.getActiveLayers() == null)
			return;

		for(T layer : toAdd.getActiveLayers())
		{
			List<LayeredRenderable<T, V>> list = getList(layer);
			// Duplicates are skipped per layer, using equals.
			if(!list.contains(toAdd))
			{
				list.add(toAdd);
			}
		}
	}
	
	/**
	 * Scans every layer rather than the current getActiveLayers, so it still removes the entry
	 * after its active set has changed.
	 */
	public void remove(LayeredRenderable<T, V> toRemove)
	{
		for(T layer : EnumSet.allOf(layerEnumClass))
		{
			getList(layer).remove(toRemove);
		}
	}
	
	/**
	 * Picks up a changed active-layer set. The renderable moves to the end of each layer's list.
	 */
	public void recompile(LayeredRenderable<T, V> toRecompile)
	{
		remove(toRecompile);
		add(toRecompile);
	}

	public void clearLayer(T layerEnum)
	{
		getList(layerEnum).clear();
	}
	
	public void clearAll()
	{
		for(T layer : EnumSet.allOf(layerEnumClass))
		{
			clearLayer(layer);
		}
	}
	
	private List<LayeredRenderable<T, V>> getList(T layer)
	{
		List<LayeredRenderable<T, V>> list = layers.get(layer);
		if(list == null)
		{
			list = new ArrayList<LayeredRenderable<T, V>>();
			layers.put(layer, list);
		}
		return list;
	}
	
	/**
	 * Example only: its renderable has null active layers, so add leaves every layer empty.
	 */
	@SuppressWarnings("unused")
	private static void addSampleRenderable()
	{
		LayeredRenderer<SampleLayer, SampleLayer> renderer = new LayeredRenderer<SampleLayer, SampleLayer>(SampleLayer.class);
		renderer.add(new LayeredRenderable<SampleLayer, SampleLayer>()
		{
			@Override
			public EnumSet<SampleLayer> getActiveLayers()
			{
				return null;
			}
			
			@Override
			public void render(SampleLayer layer, SampleLayer context)
			{
				//do nothing
			}
		});
	}
	
	private static enum SampleLayer
	{
		A, B, C
	}
	
}
