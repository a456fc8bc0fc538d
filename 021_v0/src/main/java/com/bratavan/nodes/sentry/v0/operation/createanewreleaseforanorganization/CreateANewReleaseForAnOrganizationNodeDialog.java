/*
 * Edits the settings of the node that creates a release for an organization, in one "Options" tab.
 * The tab has three rows: an organization text field, a JSON editor for the request body and a
 * result-format combo box. Saving copies the widget values into a private settings object,
 * validates them, and only then writes them out. Loading reads stored values into that object and
 * pushes them back into the widgets. The settings object is separate from the model's own
 * instance.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewreleaseforanorganization;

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

/**
 * Dialog for node "Create a new release for an organization".
 */
class CreateANewReleaseForAnOrganizationNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the KNIME settings. Each save and load overwrites all
     * three of its values, so no state carries over between dialog openings.
     */
    private final CreateANewReleaseForAnOrganizationNodeSettings nodeSettings = new CreateANewReleaseForAnOrganizationNodeSettings();

    private JTextField organizationIdOrSlug;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    CreateANewReleaseForAnOrganizationNodeDialog() {
        // The panel is built once in the constructor, so the widget fields are non-null before
        // KNIME calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();

        // The same constraints object is reused for every cell. Each row must therefore reset
        // gridx, weightx, fill and anchor, or the values left by the previous row's input cell
        // would leak into its label.
        c.insets = new Insets(2, 2, 2, 2);
        // Organization Id or Slug
        c.gridy = 0;
        // Each row has three columns: the label at x=0, anchored east and not stretched; an empty
        // spacer label at x=1; and the input at x=2, the only cell with weight, so it takes all
        // extra width.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // "spacer"
        c.gridx++;
        // With weightx 1 and horizontal fill, the input column widens with the dialog while the
        // label column keeps its natural width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        // Body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // "spacer"
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        // JSON highlighting and code folding only help editing. The text is not parsed here; it is
        // checked against the schema when the settings are validated on save.
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // The fill is only horizontal, so the 300-pixel preferred height sets the editor's height,
        // and longer bodies scroll inside the pane.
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
        panel.add(new JLabel(""), c); // "spacer"
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the settings class's shared MAPPERS instances. The mapper that
        // getResponseMapper returns on load is therefore one of its items and can be selected
        // directly.
        resultFormat = new JComboBox<>(CreateANewReleaseForAnOrganizationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    @SuppressWarnings("EmptyMethod")
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The order is copy, then validate, then write. A failed validation throws before anything
        // is written to the settings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
   }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from the stored settings fall back to the defaults in the settings class
        // before the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws if the stored result format matches no mapper identifier, so
        // loading fails before the combo box changes.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
