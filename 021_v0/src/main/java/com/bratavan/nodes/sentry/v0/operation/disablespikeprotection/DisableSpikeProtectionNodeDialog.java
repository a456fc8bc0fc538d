/*
 * Builds the options dialog for the disable-spike-protection node: a form with an organization
 * text field, a JSON body editor and a result-format combo box. Values pass through a private
 * settings instance. loadSettingsFrom loads stored settings into it and copies them into the
 * widgets. saveSettingsTo copies the widgets back into it, validates, and only then writes.
 */
package com.bratavan.nodes.sentry.v0.operation.disablespikeprotection;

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
 * The Dialog holds the GUI below the configuration tabs
 *
 */
class DisableSpikeProtectionNodeDialog extends NodeDialogPane {

    /**
     * A dialog-local instance, distinct from the one the node model creates; here it only stages
     * values between the stored settings and the widgets.
     */
    private final DisableSpikeProtectionNodeSettings nodeSettings = new DisableSpikeProtectionNodeSettings();

    private JTextField organizationIdOrSlug;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    DisableSpikeProtectionNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting in a GridBagLayout with three columns: a right-aligned label,
     * an empty JLabel spacer, and the input. Only the input gets horizontal weight, so it absorbs
     * extra width. Every row resets gridx, weightx, fill and anchor because the same constraints
     * object is reused for each add call, and leftover values from the previous row would
     * otherwise apply.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, constraints);
        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, constraints);

        constraints.gridy += 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);
        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The editor highlights JSON and folds code; the field keeps the scroll pane, not the text
        // area, so text is read and written through getTextArea.
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy += 1;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx += 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx += 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the ResponseMapper objects themselves, in MAPPERS order, and the
        // renderer decides how each entry is displayed.
        resultFormat = new JComboBox<>(DisableSpikeProtectionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy += 1;

        return panel;
    }

    private void updateComponents() {
    }

    /**
     * Validation runs after the widget values are copied and before anything is written, so an
     * InvalidSettingsException from validateSettings stops the save and leaves the stored settings
     * untouched.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.body(body.getTextArea()
                .getText());
        // The selected mapper is stored only by its identifier string, which getResponseMapper
        // later resolves back to a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        body.getTextArea()
                .setText(nodeSettings.body());
        // Selects the mapper that getResponseMapper resolves from the stored identifier; that call
        // throws if no mapper has the identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
