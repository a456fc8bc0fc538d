/*
 * Defines the node that cancels an in-progress batch by sending a POST to the batch cancel path.
 * It reads a configuration port, outputs a result table, and provides the configuration as a
 * passthrough output for chaining. Settings come from CancelBatchNodeParameters, while configure
 * and execute are delegated to HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.cancelbatch;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CancelBatchNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and passed to every factory instance by the constructor.
     * The {batch_id} placeholder in the path has the same name as the path parameter built by the
     * parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Cancel Batch")
        .icon("../../node.png")
        .shortDescription("Cancel batch")
        .fullDescription("Cancels an in-progress batch. The batch will be in status <tt>cancelling</tt> for up to 10 minutes, before changing to <tt>cancelled</tt>, where it will have partial results (if any) available in the output file.\n")
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CancelBatchNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("POST", "/batches/{batch_id}/cancel"))
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords(new String[] { "cancelBatch", "POST /batches/{batch_id}/cancel" });

    public CancelBatchNodeFactory() {
        super(NODE);
    }
}
