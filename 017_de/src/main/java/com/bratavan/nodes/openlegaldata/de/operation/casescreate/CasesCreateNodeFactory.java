/*
 * Declares the KNIME node that POSTs a new case, as one static DefaultNode description passed to
 * the superclass by the public factory. It takes a configuration port object and outputs a result
 * table. It also passes the configuration on unchanged through a second port for chaining.
 * Configuration and execution go to HttpRequestNodeModel, which reads the request from
 * CasesCreateNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesCreateNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load. The keyword api_cases_create is the same operation id the
     * parameters class uses to find extension mappers.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cases Create")
            .icon("../../node.png")
            .shortDescription("Create a new case.")
            .fullDescription(""
                                     + "			<p>The court is automatically resolved from the provided court_name.\n"
                                     + "References are extracted from content by default (configurable via extract_refs query param).\n"
                                     + "The API token used for creation is tracked on the case.</p>\n"
                                     + "<p>Query parameters:\n"
                                     + "extract_refs: Whether to extract references (default: true)</p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                                   "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                   ConfigPortObject.TYPE)
            )
            .model(model -> model
                    .parametersClass(CasesCreateNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("api_cases_create", "POST /api/cases/")
            ;

    /**
     * Only forwards the shared description to DefaultNodeFactory.
     */
    public CasesCreateNodeFactory() {
        super(NODE);
    }

}
