/*
 * Declares a KNIME node that starts a Klaviyo data source record create job by sending a POST to
 * /api/data-source-record-create-jobs. All of its metadata, ports and model wiring sit in one
 * static DefaultNode definition passed to the DefaultNodeFactory superclass. Configuration data
 * enters through the input port and leaves unchanged through the output port, so nodes can be
 * chained. The result table comes from HttpRequestNodeModel, which uses the request that
 * CreateDataSourceRecordNodeParameters describes.
 */
package com.bratavan.nodes.klaviyo.operation.createdatasourcerecord;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Create Data Source Record node.
 */
public final class CreateDataSourceRecordNodeFactory extends DefaultNodeFactory {

    /**
     * Created once when the class loads and shared by every factory instance. The configure and
     * execute steps are method references into HttpRequestNodeModel. The keywords list both the
     * operation id and the method with its path, so a search on either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Data Source Record") //
            .icon("../../node.png") //
            .shortDescription("Create Data Source Record") //
            .fullDescription("""
                            \t\t\t<p>Create a data source record import job to create a single record.</p>
                            <p>The maximum allowed payload size per-record is 512KB.</p>
                            <p>To learn more, see our <a href="https://developers.klaviyo.com/en/reference/custom_objects_api_overview">Custom Objects API overview</a>.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                            <p><b>Scopes:</b>
                            <tt>custom-objects:write</tt></p>
                            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_data_source_record.json">OpenAPI Spec</a></p>
                            """) //
            .sinceVersion(5, 9, 0) //
            .ports(p -> p //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort( //
                            "Configuration Output", //
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
                            ConfigPortObject.TYPE //
                    ))
            .model(
                    m -> m //
                            .parametersClass(CreateDataSourceRecordNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("create_data_source_record", "POST /api/data-source-record-create-jobs");

    /**
     * Constructor for the node factory.
     */
    public CreateDataSourceRecordNodeFactory() {
        // Hands the shared static definition to DefaultNodeFactory; no per-instance state is set
        // up.
        super(NODE);
    }
}
