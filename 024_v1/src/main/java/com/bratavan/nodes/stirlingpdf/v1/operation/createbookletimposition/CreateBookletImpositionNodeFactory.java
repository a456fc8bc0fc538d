/*
 * Defines a KNIME node that takes a configuration port, outputs a result table, and passes the
 * configuration through to a second output. Its dialog settings come from
 * CreateBookletImpositionNodeParameters, and both configure and execute are handed to
 * HttpRequestNodeModel. The keywords include the operation id and the POST endpoint, so the node
 * can be found by either one.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.createbookletimposition;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of "Create Booklet Imposition" node.
 */
@SuppressWarnings("restriction")
public final class CreateBookletImpositionNodeFactory extends DefaultNodeFactory {
    
    /**
     * The definition is built once as a static constant and reused by every factory instance.
     * Ports are added in the order they will appear, so the table output comes before the
     * configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Create Booklet Imposition")
        .icon("../../node.png") //
        .shortDescription("Create a booklet with proper page imposition") //
        .fullDescription("This operation combines page reordering for booklet printing with multi-page layout. It rearranges pages in the correct order for booklet printing and places multiple pages on each sheet for proper folding and binding. Input:PDF Output:PDF Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model.parametersClass(CreateBookletImpositionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("createBookletImposition", "POST /api/v1/general/booklet-imposition");

    /**
    * Default constructor.
    */
    public CreateBookletImpositionNodeFactory() {
        // Gives the shared definition to DefaultNodeFactory, which builds the node from it.
        super(NODE);
    }
}
