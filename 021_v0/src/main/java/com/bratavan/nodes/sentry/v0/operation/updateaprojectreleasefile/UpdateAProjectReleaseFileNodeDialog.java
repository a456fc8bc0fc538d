/*
 * Builds the configuration dialog for a node that sends a release-file update. It has four text
 * fields for path values, a JSON editor for the request body and a combo box of response mappers,
 * all in one grid on an "Options" tab. loadSettingsFrom fills the settings object from the stored
 * node settings, then copies each value into its component. saveSettingsTo goes the other way: it
 * reads every component into that object, validates it, and only then writes it out. The settings
 * object is the dialog's own copy, used by both methods, so every value passes through it between
 * the components and the stored settings.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectreleasefile;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "UpdateAProjectReleaseFile" Node.
 * Modifies an existing file for a project release.
 *
 *
 * This node dialog derives from {@link NodeDialogPane}. It allows users to add
 * dialog components to create a user dialog.
 *
 */
class UpdateAProjectReleaseFileNodeDialog extends NodeDialogPane {

    /** The settings model object */
    private final UpdateAProjectReleaseFileNodeSettings nodeSettings = new UpdateAProjectReleaseFileNodeSettings();

    //-- Dialog components --//
    private JTextField organizationIdOrSlug;
    private JTextField projectIdOrSlug;
    private JTextField version;
    private JTextField fileId;
    /**
     * Wraps the syntax-highlighting text area; the load and save methods reach the text through
     * getTextArea, because the area itself has no field.
     */
    private RTextScrollPane body;
    /**
     * Holds the ResponseMapper objects of the settings' MAPPERS array rather than strings, so the
     * selection is read back as a mapper and turned into its identifier on save.
     */
    private JComboBox<ResponseMapper> resultFormat;

    UpdateAProjectReleaseFileNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out six rows on one GridBagLayout with a single reused constraints object. Each row
     * resets gridx to 0 after gridy advances, and has three cells: an east-anchored label that
     * does not grow, an empty JLabel in the middle column, and the input. The input takes weightx
     * 1.0 and fills horizontally, so it absorbs all extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, constraints);

        // Each row restores weightx 0.0, fill NONE and anchor EAST because the shared constraints
        // still carry the previous input's settings; without the reset the next label would
        // stretch like an input.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton projectLabel = new LabelButton("Project Id or Slug:");
        panel.add(projectLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        projectIdOrSlug = new JTextField(30);
        panel.add(projectIdOrSlug, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton versionLabel = new LabelButton("Version:");
        panel.add(versionLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        version = new JTextField(30);
        panel.add(version, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fileIdLabel = new LabelButton("File Id:");
        panel.add(fileIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileId = new JTextField(30);
        panel.add(fileId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The body editor highlights JSON and allows folding; as the only multi-line input it sits
        // in a scroll pane sized 400 by 300 instead of taking a column count.
        org.fife.ui.rsyntaxtextarea.RSyntaxTextArea bodyArea = new org.fife.ui.rsyntaxtextarea.RSyntaxTextArea();
        bodyArea.setCodeFoldingEnabled(true);
        bodyArea.setSyntaxEditingStyle("text/json");
        bodyArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Lists the very instances in MAPPERS, so setSelectedItem during loading matches the
        // object that getResponseMapper returns.
        resultFormat = new JComboBox<>(UpdateAProjectReleaseFileNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // Every component is copied into the settings object before validation, so
        // validateSettings checks what the dialog currently shows rather than what was last
        // loaded.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
        nodeSettings.version(version.getText());
        nodeSettings.fileId(fileId.getText());
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Throws on the first empty required value or on a body that fails the JSON schema, which
        // stops the save before anything is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
                                    final PortObjectSpec[] specs) throws NotConfigurableException {
        // The settings object is filled first. The getters below then return either the loaded
        // values or the defaults used for absent keys, such as null for the four path values or
        // the bundled example body.
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
        version.setText(nodeSettings.version());
        fileId.setText(nodeSettings.fileId());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper looks the stored identifier up in MAPPERS and throws if none matches,
        // so an unknown identifier stops loading here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
