/*
 * Declares a KNIME node that cancels an upload by sending a POST to /uploads/{upload_id}/cancel.
 * The node definition is built once into a static DefaultNode and handed to the DefaultNodeFactory
 * constructor. Configuration and execution are delegated to HttpRequestNodeModel, which takes the
 * path value and the chosen result mapping from CancelUploadNodeParameters.
 */
package com.bratavan.nodes.openai.v1.operation.cancelupload;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public class CancelUploadNodeFactory extends DefaultNodeFactory {

    /**
     * Shared by every factory instance. The {upload_id} placeholder in the execute path must match
     * the name of the path parameter returned by CancelUploadNodeParameters.getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cancel Upload")
            .icon("../../node.png")
            .shortDescription("Cancel upload")
            .fullDescription(
                """
                Cancels the Upload. No Parts may be added after an Upload is cancelled.
                """)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable("Result", """
    Result of the request depending on the selected <b>Result Format</b>.""")
                .addOutputPort("Configuration Output", """
    Configuration data (this is the same as the input port; \
    it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(CancelUploadNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("POST", "/uploads/{upload_id}/cancel")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("cancelUpload", "POST /uploads/{upload_id}/cancel")
;

    /**
     * Passes the shared static node definition to DefaultNodeFactory.
     */
    public CancelUploadNodeFactory() {
        super(NODE);
    }

}
