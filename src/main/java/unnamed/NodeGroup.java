package unnamed;

public final class NodeGroup extends NodeBase 
{
	public NodeBase head;

	/**
	 * Creates an empty NodeGroup.
	 */
	public NodeGroup()
	{
		head = null;
	}
	
	/**
	 * Creates a deep copy of a given NodeGroup.
	 * 
	 * @param src the NodeGroup to be copied
	 */
	private NodeGroup(NodeGroup src)
	{
		// copy generic node data
		super(src);

		// copy all children of src
		for( NodeBase pChild = src.head ; pChild != null ; pChild = pChild.next )
			addChild( pChild.copy() );
	}
	
	public final void addChild( NodeBase node )
	{
		if( node != null )
		{
			node.parent = this;
			node.next = head;
			head = node;
		}
	}

	public final void removeChild( NodeBase node )
	{
		if( node != null && head != null )
		{
			if( node == head )
			{
				head = head.next;
				node.parent = null;
				node.next = null;
			}
			else
			{
				for( NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
				{
					if( pChild.next == node )
					{
						pChild.next = pChild.next.next;
						node.parent = null;
						node.next = null;
						break;
					}
				}
			}
		}	
	}
	
	public final NodeBase copy()
	{
		return new NodeGroup(this);
	}
	
	public final void collect(Camera2 cam, NodeTraverser ndt)
	{ 
        //check if group is not disabled and in camera frustum
        if (enabled)
        {
	        switch (cam.cullTest(animation))
	        {
	            //if group bounding sphere intersects camera frustum, test groups child nodes
	            case 1:
	                for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
	                	pChild.collect(cam, ndt);
	                break;
		                        
	            //if group bounding sphere lies completely in camera frustum, all group children are visible
	            case 2:
	                for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
	                	pChild.collectAlways(cam, ndt);	            
	                break;
	        }
        }
	}

	public final void collectAlways(Camera2 cam, NodeTraverser ndt)
	{
        if (enabled)
        {
	        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
	        	pChild.collectAlways(cam, ndt);	  
        }
	}
	
	
	public final void update(boolean isDirty)
	{
		if( dirty || isDirty )
		{	
            if( transformDirty || isDirty )
            {	
                //update world transform matrix
                if(parent != null)
                    worldTransform = parent.worldTransform.multiply(localTransform, worldTransform);
                else
                	worldTransform.set(localTransform);
            }

            //inform children that their parent transform has changed
            for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
            	pChild.update( transformDirty || isDirty );
            
            //calculate the bounding sphere for this Group to encapsulate all bounding spheres of its children
            //IMPORTANT: The Group's transform matrix has to be calculated before this section!
            //set temporary bounding sphere for group to its world position with radius 0, then extend it
            animation.set( worldTransform.tx, worldTransform.ty, worldTransform.tz, ( byte )0 );
            for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
            	animation.enclose( pChild.animation );
            
            dirty = false;
            transformDirty = false;
        }
	}

	public final String describe( String str, int indentLvl )
	{
        for (int i = 0; i < indentLvl; i++)
            str = (new StringBuffer()).append(str).append("  ").toString();

        str = str + " " + "|" + "\t" + animation.center.x 
        		+ "\t" + "\t" + animation.center.y
        		+ "\t" + "\t" + animation.center.z
        		+ "\t" + "\t" + animation.radius
        		+ "\n";
        
        indentLvl++;
        
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
        	str = pChild.describe( str, indentLvl );
        
        return str;
	}

	public final void setRange( int w, int h )
	{
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
        	pChild.setRange( w, h );
	}
	
	public final void setLoopMode( byte keyCode )
	{
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
        	pChild.setLoopMode( keyCode );
	}
	
	public final void stop()
	{
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
        	pChild.stop();
	}
	
	public final void setFrame( int type )
	{
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
        	pChild.setFrame( type );
	}

	public final boolean isPlaying()
	{
        boolean ret = false;
        for(NodeBase pChild = head ; pChild != null ; pChild = pChild.next )
            ret |=  pChild.isPlaying();
        return ret;
	}
}
