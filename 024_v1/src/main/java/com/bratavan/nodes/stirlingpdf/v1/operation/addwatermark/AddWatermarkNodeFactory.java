/*
 * Defines the KNIME node for the add-watermark operation by filling one shared DefaultNode
 * description and handing it to the DefaultNodeFactory base. The node takes a configuration port,
 * emits a result table and passes the same configuration through on a second output so nodes can
 * be chained. Its settings come from AddWatermarkNodeParameters. Both configure and execute are
 * delegated to static methods of HttpRequestNodeModel, so this class holds no logic of its own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addwatermark;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Add Watermark
 *
 * This endpoint adds a watermark to a given PDF file. Users can specify the watermark type (text or image), rotation, opacity, width spacer, and height spacer.
 * Input:PDF
 * Output:PDF
 * Type:SISO
 *
 */
public final class AddWatermarkNodeFactory extends DefaultNodeFactory {

    /**
     * Built once per class load and shared by every factory instance. Port order fixes the
     * indices: input 0 is the configuration, output 0 the result table and output 1 the
     * configuration passthrough. Keywords carry both the operation name and the HTTP route, so a
     * search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Add Watermark") //
        .icon("../../node.png") //
        .shortDescription("Add watermark to a PDF file") //
        .fullDescription("This endpoint adds a watermark to a given PDF file. "
            + "Users can specify the watermark type (text or image), rotation, opacity, "
            + "width spacer, and height spacer. Input:PDF Output:PDF Type:SISO\n") //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(AddWatermarkNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("addWatermark", "POST /api/v1/security/add-watermark");

    /**
     * Constructor for a node factory.
     */
    public AddWatermarkNodeFactory() {
        // The base class receives the shared static definition, so no per-instance state exists.
        super(NODE);
    }
}
