/*
 * Declares the "Add Stamp" node once, in a static DefaultNode, and hands it to DefaultNodeFactory.
 * Settings come from AddStampNodeParameters, and both configure and execute go to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addstamp;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AddStampNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The order of the port
     * calls sets the port layout: one configuration input, then the result table, then the
     * configuration passthrough output.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Add Stamp") //
        .icon("../../node.png") //
        .shortDescription("Add stamp to a PDF file") //
        .fullDescription("This endpoint adds a stamp to a given PDF file. Users can specify the stamp type (text or image), rotation, opacity, width spacer, and height spacer. Input:PDF Output:PDF Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(AddStampNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("addStamp", "POST /api/v1/misc/add-stamp"); //

    /**
     * Takes no arguments and only passes the shared NODE definition to DefaultNodeFactory.
     */
    public AddStampNodeFactory() {
        super(NODE);
    }

}
