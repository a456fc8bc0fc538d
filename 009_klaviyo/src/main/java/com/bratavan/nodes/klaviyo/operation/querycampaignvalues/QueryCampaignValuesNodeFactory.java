/*
 * Declares a workflow node that sends a POST to /api/campaign-values-reports by giving the default
 * factory base class one prebuilt node descriptor. The descriptor has a configuration input, a
 * result table and a configuration passthrough output. Configure and execute go to the shared
 * HttpRequestNodeModel, which takes the request from QueryCampaignValuesNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.querycampaignvalues;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the 'Query Campaign Values' node.
 *
 */
@SuppressWarnings("restriction")
public final class QueryCampaignValuesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class initialisation and shared afterwards. The description strings are
     * HTML, and the keywords hold the operation id plus the method and path.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Query Campaign Values") //
            .icon("../../node.png") //
            .shortDescription("Query Campaign Values") //
            .fullDescription(""
                    + "\t\t\t<p>Returns the requested campaign analytics values data<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>1/s</tt><br/>Steady: <tt>2/m</tt><br/>Daily: <tt>225/d</tt></p>\n"
                    + "<p><b>Scopes:</b>\n"
                    + "<tt>campaigns:read</tt></p>\n"
                    + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/query_campaign_values.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports.addInputPort("Configuration Input",
                        "Configuration data.",
                        ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort(
                        "Configuration Output",
                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                        ConfigPortObject.TYPE)) //
            .model(model -> model.parametersClass(QueryCampaignValuesNodeParameters.class) //
                        .configure(HttpRequestNodeModel::configure) //
                        .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords(new String[]{"query_campaign_values",
                    "POST /api/campaign-values-reports"});

    /**
     * Hands the one static descriptor to the base class; no instance builds its own.
     */
    public QueryCampaignValuesNodeFactory() {
        super(NODE);
    }
}
