/*
 * Builds the Options tab that edits the settings of the operation updating an organization
 * member's attributes. The tab has two text fields, a JSON editor for the body, and a combo box of
 * response mappers. Each row sits on a GridBagLayout in three columns: a label, an empty spacer
 * and a stretching input. On save, the widget values are copied into a settings object, validated
 * and then written. On load, the settings are read and their values pushed back into the widgets.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersattributes;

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

class UpdateAnOrganizationMembersAttributesNodeDialog extends NodeDialogPane {

    /**
     * Owned by the dialog; it carries values between the widgets and the NodeSettings passed in by
     * the framework.
     */
    private final UpdateAnOrganizationMembersAttributesNodeSettings nodeSettings =
        new UpdateAnOrganizationMembersAttributesNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField memberId;

    /**
     * Holds the scroll pane rather than the text area, so the text is read and written through
     * getTextArea().
     */
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    UpdateAnOrganizationMembersAttributesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every row, so each block below resets gridx,
        // weightx, fill and anchor before adding its components and moves gridy down at the end.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");

            panel.add(organizationIdOrSlugLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label keeps column 1 occupied, so every input lines up in column 2.
            panel.add(new JLabel(""), c);
            c.gridx++;
            // Only the input column gets weight, so extra width goes to the field and not to the
            // label.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;

            organizationIdOrSlug = new JTextField(30);
            panel.add(organizationIdOrSlug, c);

            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final var memberIdLabel = new LabelButton("Member Id:");

            panel.add(memberIdLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;

            memberId = new JTextField(30);
            panel.add(memberId, c);

            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final var bodyLabel = new LabelButton("Body:");

            panel.add(bodyLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;

            // Syntax text area with JSON highlighting and code folding, used for editing the
            // request body.
            final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
            bodyTextArea.setCodeFoldingEnabled(true);
            bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            bodyTextArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(bodyTextArea);
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);

            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            panel.add(new LabelButton("Result Format:"), c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;

            // Items are the mapper objects from the settings class's MAPPERS array; the renderer
            // decides how each one is displayed.
            resultFormat =
                new JComboBox<>(UpdateAnOrganizationMembersAttributesNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

            panel.add(resultFormat, c);

            c.gridy++;
        }

        return panel;
    }

    /**
     * Called at the end of loadSettingsFrom; it has no body, so loading triggers no further widget
     * updates.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Copies every widget into nodeSettings, validates, and only then writes, so an
        // InvalidSettingsException leaves the settings unwritten and the dialog does not save.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.memberId(memberId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Stores the identifier string of the selected mapper rather than the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem())
            .identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        memberId.setText(nodeSettings.memberId());
        body.getTextArea().setText(nodeSettings.body());
        // The mapper is resolved from the stored identifier, and the combo selects it from its
        // items, which come from the same MAPPERS array.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
