/*
 * Builds the node's configuration dialog: a single Options tab with a text field for the
 * organization id or slug, a JSON editor for the request body and a choice of result format. The
 * components are not bound live. loadSettingsFrom copies stored settings into a private settings
 * object and from there into the components. saveSettingsTo copies the components back, validates,
 * and only then writes. Both directions go through the same settings class the node model uses, so
 * dialog and model read and write the same keys.
 */
package com.bratavan.nodes.sentry.v0.operation.addamembertoanorganization;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AddAMemberToAnOrganizationNodeDialog extends NodeDialogPane {

    /**
     * Holds values between the components and storage; each load or save overwrites all three of
     * its fields, so nothing carries over from an earlier opening of the dialog.
     */
    private final AddAMemberToAnOrganizationNodeSettings nodeSettings = new AddAMemberToAnOrganizationNodeSettings();

    private JTextField organizationIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The components are created once here; later loads only change their contents.
     */
    AddAMemberToAnOrganizationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Lays out three rows on a grid. Column 0 holds a right-aligned label, column 1 an empty
        // label as spacer, and column 2 the input. Only the input gets weightx 1 and horizontal
        // fill, so it takes any extra width.
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // Advancing gridy starts the next row; gridx, weightx, fill and anchor are reset right
        // after because the same constraints object is reused for every cell.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the MAPPERS instances themselves, so loadSettingsFrom can select an
        // entry by passing the mapper that getResponseMapper finds in the same array.
        resultFormat = new JComboBox<>(AddAMemberToAnOrganizationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // TODO update enabled states of components if necessary
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Components are copied into the settings before validating, so validation sees what the
        // user typed; if validateSettings throws, the method exits before saveSettingsTo runs and
        // nothing is written.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the selected mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // Keys missing from the stored settings fall back to the defaults in the settings class
        // before the components are filled.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());

        body.getTextArea().setText(nodeSettings.body());

        // getResponseMapper throws if the stored identifier matches no mapper, so an unknown
        // format stops the load at this step.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
