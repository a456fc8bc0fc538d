/*
 * Defines a data-analytics node that sends a GET request for nonserial title data looked up by
 * ISBN. The node takes a configuration port in, and gives back a result table plus the same
 * configuration as a passthrough output. The dialog settings and the request layout come from
 * NonserialTitleByIsbnNodeParameters. Configure and execute are handed unchanged to the shared
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.library.scopus.operation.nonserialtitlebyisbn;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Retrieve nonserial title metadata or cover image by ISBN
 */
@SuppressWarnings("restriction")
public final class NonserialTitleByIsbnNodeFactory extends DefaultNodeFactory {

    /**
     * The node instance.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Nonserial Title by Isbn") //
        .icon("../../node.png") //
        .shortDescription("Retrieve nonserial title metadata or cover image by ISBN\n") //
        .fullDescription("Retrieve nonserial title metadata or cover image by ISBN\n") //
        .sinceVersion(5, 12, 0) //
        .ports(ports-> ports 
        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
        .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model-> model 
            .parametersClass(NonserialTitleByIsbnNodeParameters.class) 
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("nonserialTitleByIsbn", "GET /nonserial/title/isbn/{isbn}");

    /**
     * Constructor.
     */
    public NonserialTitleByIsbnNodeFactory() {
    	// The single static NODE descriptor is built once when the class is loaded, and every
    	// factory instance passes it to DefaultNodeFactory.
    	super(NODE);
    }
}
