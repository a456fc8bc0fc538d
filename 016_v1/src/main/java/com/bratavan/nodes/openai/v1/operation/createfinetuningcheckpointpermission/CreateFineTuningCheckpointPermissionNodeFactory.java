/*
 * Declares the node that creates permissions on a fine-tuned model checkpoint, using a POST whose
 * path contains a {fine_tuned_model_checkpoint} placeholder. The definition is built once as a
 * static DefaultNode with a configuration input, a result table and a passthrough configuration
 * output. Settings come from CreateFineTuningCheckpointPermissionNodeParameters, whose path
 * parameter carries the same placeholder name. Configure and execute are delegated to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.createfinetuningcheckpointpermission;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateFineTuningCheckpointPermissionNodeFactory extends DefaultNodeFactory {
    /**
     * Built once at class load and shared by every factory instance. The placeholder name in the
     * path given to buildExecute must stay in step with the name used in getPathParams of the
     * parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Fine Tuning Checkpoint Permission")
            .icon("../../node.png")
            .shortDescription("Create checkpoint permissions")
            .fullDescription("""
			\t\t\t<p><b>NOTE:</b> Calling this endpoint requires an <a href="../admin-api-keys">admin API key</a>.</p>
			<p>This enables organization owners to share fine-tuned models with other projects in their organization.</p>
			""")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(CreateFineTuningCheckpointPermissionNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("POST", "/fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions")))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("createFineTuningCheckpointPermission", "POST /fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions");

    /**
     * Hands the shared static definition to DefaultNodeFactory.
     */
    public CreateFineTuningCheckpointPermissionNodeFactory() {
        super(NODE);
    }
}
