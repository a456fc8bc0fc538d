/*
 * Registers a workflow node that deletes one permission from a fine-tuned model checkpoint with an
 * HTTP DELETE and shows the reply as a table. The path has two placeholders, filled from the two
 * ids given by DeleteFineTuningCheckpointPermissionNodeParameters. Configure and execute are
 * delegated to HttpRequestNodeModel. The configuration input is passed through unchanged to the
 * second output.
 */
package com.bratavan.nodes.openai.v1.operation.deletefinetuningcheckpointpermission;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class DeleteFineTuningCheckpointPermissionNodeFactory extends DefaultNodeFactory {

    /**
     * Created once and shared by all factory instances. The path template and its keyword copy
     * must keep the placeholder names fine_tuned_model_checkpoint and permission_id in step with
     * getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Delete Fine Tuning Checkpoint Permission")
        .icon("../../node.png")
        .shortDescription("Delete checkpoint permission")
        .fullDescription("""
            			<p><b>NOTE:</b> This endpoint requires an <a href="../admin-api-keys">admin API key</a>.</p>
            <p>Organization owners can use this endpoint to delete a permission for a fine-tuned model checkpoint.</p>
            """)
        .ports(p -> p
            .addInputPort(
                "Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable(
                "Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort(
                "Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(m -> m
            .parametersClass(DeleteFineTuningCheckpointPermissionNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("DELETE", "/fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions/{permission_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("deleteFineTuningCheckpointPermission", "DELETE /fine_tuning/checkpoints/{fine_tuned_model_checkpoint}/permissions/{permission_id}");

    /**
     * The constructor only forwards the prebuilt NODE definition.
     */
    public DeleteFineTuningCheckpointPermissionNodeFactory() {
        super(NODE);
    }
}
