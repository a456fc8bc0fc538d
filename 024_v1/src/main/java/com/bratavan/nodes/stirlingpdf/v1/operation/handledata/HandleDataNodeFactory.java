/*
 * Describes the Handle Data node through one static DefaultNode: a configuration input port, a
 * result table, and a passthrough configuration output that lets nodes be chained. Its settings
 * class, HandleDataNodeParameters, supplies several input files plus a JSON pipeline definition.
 * Both configure and execute are delegated to HttpRequestNodeModel. The keywords list the
 * operation name and the endpoint POST /api/v1/pipeline/handleData.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.handledata;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class HandleDataNodeFactory extends DefaultNodeFactory {
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Handle Data")
        .icon("../../node.png")
        .shortDescription("Execute automated PDF processing pipeline")
        .fullDescription("This endpoint processes multiple PDF files through a configurable pipeline of operations. Users provide files and a JSON configuration defining the sequence of operations to perform. Input:PDF Output:PDF/ZIP Type:MIMO\n")
        .sinceVersion(5, 7, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(HandleDataNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("handleData", "POST /api/v1/pipeline/handleData");

    /**
     * Passes the shared static description up; no state is kept per instance.
     */
    public HandleDataNodeFactory() {
        super(NODE);
    }
}
