/*
 * Builds a single Options tab where the user edits three node settings: the organization id or
 * slug in a text field, the JSON request body in a syntax-highlighted editor, and the result
 * format picked from the response mappers the settings class offers. loadSettingsFrom fills the
 * widgets from a ProvisionANewTeamNodeSettings instance held by the dialog. saveSettingsTo copies
 * the widgets back into that instance, validates it, and only then writes it out under the same
 * keys the node model reads.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionanewteam;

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
 * The dialog of the "ProvisionANewTeamNode".
 */
class ProvisionANewTeamNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side settings buffer, refilled on each load and overwritten from the widgets on each
     * save; the model keeps its own instance and only sees these values through the persisted
     * settings.
     */
    private final ProvisionANewTeamNodeSettings nodeSettings = new ProvisionANewTeamNodeSettings();

    private JTextField organizationIdOrSlug;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    ProvisionANewTeamNodeDialog() {
        Component optionsPanel = createOptionsPanel();
        addTab("Options", optionsPanel);
    }

    /**
     * Lays out three rows on a GridBagLayout grid: column 0 holds a right-aligned label, column 1
     * an empty filler label, and column 2 the input. Only the input gets weightx 1 and horizontal
     * fill, so it takes all extra width. One GridBagConstraints object is reused for every add
     * call, so each row resets gridx, weightx, fill and anchor before adding.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // LABEL: Organization Id or Slug
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        // FILLER
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // INPUT: Organization Id or Slug
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, c);

        // LABEL: Body
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        // FILLER
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // INPUT: Body
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // JSON syntax mode with code folding; the 400x300 preferred size set on the scroll pane
        // gives the editor its height, since the row only fills horizontally.
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(bodyTextArea);
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

        // LABEL: Result Format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        // FILLER
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        // INPUT: Result Format
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the mapper objects themselves and the renderer supplies their display
        // text; saving turns the selection into its identifier string.
        this.resultFormat = new JComboBox<>(ProvisionANewTeamNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Update components to mirror changes in settings.
     */
    private void updateComponents() {

    }

    /**
     * {@inheritDoc}.
     *
     * @see #loadSettingsFrom(NodeSettingsRO, PortObjectSpec[])
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values go into the settings object first, then validation runs. An empty slug, an
        // empty body, a body that fails the JSON schema, or an empty format throws
        // InvalidSettingsException before anything is written to settings.
        nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        nodeSettings.body(this.body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}.
     *
     * @see #saveSettingsTo(NodeSettingsWO)
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Load settings from the provided settings.
        nodeSettings.loadSettingsFrom(settings);

        // Transfer loaded settings to components.
        this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        // The combo selection is the mapper whose identifier equals the stored result format;
        // getResponseMapper throws if none matches, so an unknown stored format makes this load
        // fail.
        this.body.getTextArea().setText(nodeSettings.body());
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
