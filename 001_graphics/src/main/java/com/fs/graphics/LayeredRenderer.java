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
	@SuppressWarnings("unchecked")
	public void render(V context)
	{
		// EnumSet iterates in declaration order, and that order is the layer order.
		for(Enum layer : EnumSet.allOf(layerEnumClass))
		{
			for(LayeredRenderable<T, V> renderMe : getList((T) layer))
			{
				renderMe.render((T) layer, context);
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
		Set<Enum> exceptionSet = new LinkedHashSet<Enum>();
		// A null varargs array excludes nothing.
		if(layerExceptions != null)
		{
			exceptionSet.addAll(Arrays.asList(layerExceptions));
		}
		
		for(Enum layer : allLayers)
		{
			if(exceptionSet.contains(layer)) continue;
			
			for(LayeredRenderable<T, V> renderMe : getList((T) layer))
			{
				renderMe.render((T) layer, context);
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

		for(Enum layer : toAdd.getActiveLayers())
		{
			List<LayeredRenderable<T, V>> list = getList((T) layer);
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
		for(Enum layer : EnumSet.allOf(layerEnumClass))
		{
			getList((T) layer).remove(toRemove);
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
		for(Enum layer : EnumSet.allOf(layerEnumClass))
		{
			clearLayer((T) layer);
		}
	}
	
	private List<LayeredRenderable<T, V>> getList(T layerNum)
	{
		List<LayeredRenderable<T, V>> list = layers.get(layerNum);
		if(list == null)
		{
			list = new ArrayList<LayeredRenderable<T, V>>();
			layers.put(layerNum, list);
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
