/*
 * Defines the workflow node for the GET /fine_tuning/jobs/{fine_tuning_job_id}/checkpoints request
 * by handing one statically built DefaultNode to the DefaultNodeFactory constructor. The node
 * takes a configuration port in, and emits a result table plus the same configuration port so
 * calls can be chained. ListFineTuningJobCheckpointsNodeParameters holds the settings, while
 * HttpRequestNodeModel supplies the configure step and builds the execute step from the HTTP
 * method and the path template.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningjobcheckpoints;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * *** OpenAPI Snippet ***
 * summary: List fine-tuning checkpoints
 * description: |
 *   List checkpoints for a fine-tuning job.
 * openapi: GET /fine_tuning/jobs/{fine_tuning_job_id}/checkpoints
 */
public class ListFineTuningJobCheckpointsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The
     * {fine_tuning_job_id} placeholder in the path template has the same name as the Param that
     * the parameters class returns from getPathParams.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("List Fine Tuning Job Checkpoints") //
            .icon("../../node.png") //
            .shortDescription("List fine-tuning checkpoints") //
            .fullDescription("""
                    List checkpoints for a fine-tuning job.
                    """) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
            ) //
            .model(m -> m //
                    .parametersClass(ListFineTuningJobCheckpointsNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/fine_tuning/jobs/{fine_tuning_job_id}/checkpoints")) //
            ) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("listFineTuningJobCheckpoints", "GET /fine_tuning/jobs/{fine_tuning_job_id}/checkpoints") //
            ;

    /**
     * Passes the shared NODE to DefaultNodeFactory, so every instance describes the same node.
     */
    public ListFineTuningJobCheckpointsNodeFactory() {
        super(NODE);
    }
}
