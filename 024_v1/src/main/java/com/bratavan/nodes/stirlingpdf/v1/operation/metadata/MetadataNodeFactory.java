/*
 * Registers the Metadata node, which has one configuration input, a result table output and a
 * configuration output that passes the input through. Its dialog comes from
 * MetadataNodeParameters, and its configure and execute steps go to the shared
 * HttpRequestNodeModel handlers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.metadata;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class MetadataNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static description that every factory instance shares. The ports are
     * declared in the order listed, and the keywords add the endpoint path so that search can find
     * the node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Metadata") //
        .icon("../../node.png") //
        .shortDescription("Update metadata of a PDF file") //
        .fullDescription("""
            This endpoint allows you to update the metadata of a given PDF file. \
            You can add, modify, or delete standard and custom metadata fields. \
            Input:PDF Output:PDF Type:SISO
            """) //
        .sinceVersion(5, 7, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough for \
                sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE) //
        ).model(model -> model //
            .parametersClass(MetadataNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[]{"metadata", "POST /api/v1/misc/update-metadata"});

    /**
     * KNIME creates node factories through this no-argument constructor, which hands over the
     * prebuilt static NODE.
     */
    public MetadataNodeFactory() {
        super(NODE);
    }
}
