/*
 * Registers the Complete Upload node by building one static node definition and passing it to the
 * framework through the constructor. The definition declares a configuration input, a result table
 * and a configuration passthrough output. Settings come from CompleteUploadNodeParameters,
 * configuration goes to HttpRequestNodeModel::configure, and execution goes to an executor built
 * for POST on a path template with an {upload_id} placeholder.
 */
package com.bratavan.nodes.openai.v1.operation.completeupload;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CompleteUploadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {upload_id}
     * placeholder in the path template has the same name as the path parameter that
     * CompleteUploadNodeParameters supplies, so renaming only one side leaves the placeholder
     * without a matching parameter.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Complete Upload")
        .icon("../../node.png")
        .shortDescription("Complete upload")
        .fullDescription("""
            \t\t\t<p>Completes the <a href="https://platform.openai.com/docs/api-reference/uploads/object">Upload</a>.</p>
            <p>Within the returned Upload object, there is a nested <a href="https://platform.openai.com/docs/api-reference/files/object">File</a> object that is ready to use in the rest of the platform.</p>
            <p>You can specify the order of the Parts by passing in an ordered list of the Part IDs.</p>
            <p>The number of bytes uploaded upon completion must match the number of bytes initially specified when creating the Upload object. No Parts may be added after an Upload is completed.</p>
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CompleteUploadNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST","/uploads/{upload_id}/complete"))
        )
        .nodeType(NodeType.Other)
        .keywords("completeUpload", "POST /uploads/{upload_id}/complete");


    /**
     * Passes the shared static definition to DefaultNodeFactory; the factory keeps no state of its
     * own per instance.
     */
    public CompleteUploadNodeFactory() {
        super(NODE);
    }
}
