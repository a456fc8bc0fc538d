/*
 * Builds the node's single "Options" tab as a four-row grid: organization id or slug, project id
 * or slug, a JSON body editor and a result-format combo box. The dialog keeps its own settings
 * object as a staging buffer between the stored node settings and the widgets. On load, the stored
 * values go into that object first and are then copied into the widgets. On save, widget values
 * are copied back, validated, and only then written out, so an invalid entry throws
 * InvalidSettingsException and nothing is saved.
 */
package com.bratavan.nodes.sentry.v0.operation.updateownershipconfigurationforaproject;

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

/** Node dialog of the "UpdateOwnershipConfigurationForAProject" node. */
class UpdateOwnershipConfigurationForAProjectNodeDialog extends NodeDialogPane {

    /**
     * A private instance, separate from the node model's, used only to move values between the
     * widgets and the NodeSettings objects passed in by the framework.
     */
    private final UpdateOwnershipConfigurationForAProjectNodeSettings nodeSettings = new UpdateOwnershipConfigurationForAProjectNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UpdateOwnershipConfigurationForAProjectNodeDialog() {
        this.addTab("Options", this.createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // Each row follows one pattern. Column 0 holds an east-anchored label with no stretch,
        // column 1 an empty spacer label, and column 2 the editor with weightx 1 and horizontal
        // fill, so only the editor widens when the dialog grows.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, c);

        // The same constraints object is reused for every row, so gridx, weightx, fill and anchor
        // must all be reset here; otherwise the next label would inherit the previous editor's
        // stretch and fill.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.projectIdOrSlug = new JTextField(30);
        panel.add(this.projectIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body is edited in a JSON-highlighting text area with code folding. Only its scroll
        // pane is kept in the field, so later reads and writes go through getTextArea().
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(textArea);
        // Fill is horizontal only, so the editor's height stays at this preferred 300 pixels while
        // its width follows the dialog.
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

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
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box is filled from the same MAPPERS array that getResponseMapper searches.
        // This means a selected item's identifier always resolves back to a mapper there.
        this.resultFormat = new JComboBox<>(UpdateOwnershipConfigurationForAProjectNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * The method has no body, so the call at the end of loading changes nothing.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied in field order and validated before anything is written. An empty
        // field, or a body that fails the JSON schema, aborts the save with the message from
        // validateSettings.
        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.projectIdOrSlug(this.projectIdOrSlug.getText());
        this.nodeSettings.body(this.body.getTextArea().getText());
        // The result format is stored by the mapper's identifier string, not as the object itself.
        this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // The staging object is filled first. Keys absent from the stored settings take the
        // defaults defined in the settings class, so a fresh node shows the example body and empty
        // id fields.
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.projectIdOrSlug.setText(this.nodeSettings.projectIdOrSlug());
        this.body.getTextArea().setText(this.nodeSettings.body());
        // The stored identifier is resolved to a MAPPERS element, which the combo box then
        // selects. If no mapper has that identifier, orElseThrow raises NoSuchElementException
        // here.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
