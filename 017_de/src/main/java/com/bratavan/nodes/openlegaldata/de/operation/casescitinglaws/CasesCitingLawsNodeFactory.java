/*
 * Declares the KNIME node for a GET on a case's citing_laws endpoint as one static DefaultNode
 * description, which the public factory hands to its superclass. The node takes a configuration
 * port object and emits a result table. It also passes the same configuration through a second
 * output so nodes can be chained. Configure and execute are delegated to HttpRequestNodeModel's
 * shared methods, which draw the request from CasesCitingLawsNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescitinglaws;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesCitingLawsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The keywords repeat the
     * operation id and the HTTP method and path. The parameters class looks up extension mappers
     * with that same operation id string.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cases Citing Laws")
            .icon("../../node.png")
            .shortDescription("Laws whose body cites this case (rare in practice; included for symmetry).")
            .fullDescription(""
                                     + "			Returns paginated summary records (<tt>LawListSerializer</tt>) —\n"
                                     + "<tt>content</tt> is omitted; fetch <tt>/api/laws/&lt;id&gt;/</tt> if the full\n"
                                     + "body of a citing law is needed. Mirrors\n"
                                     + "<tt>LawViewSet.citing_laws</tt>: the underlying queryset defers\n"
                                     + "<tt>content</tt> (<tt>Law.defer_fields_list_view</tt>), so serialising it\n"
                                     + "with the full <tt>LawSerializer</tt> would both re-fetch the deferred\n"
                                     + "multi-MB HTML per row and inflate the response payload.\n")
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
                    .parametersClass(CasesCitingLawsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("api_cases_citing_laws", "GET /api/cases/{id}/citing_laws/")
            ;

    /**
     * Takes no arguments and only passes the shared description to DefaultNodeFactory.
     */
    public CasesCitingLawsNodeFactory() {
        super(NODE);
    }

}
