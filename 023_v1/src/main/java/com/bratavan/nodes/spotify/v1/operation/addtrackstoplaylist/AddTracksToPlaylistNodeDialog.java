/*
 * Builds the Swing options tab for the add-tracks node and copies values between its widgets and a
 * settings object. The constructor lays out one grid row per setting. loadSettingsFrom fills the
 * widgets from stored settings, and saveSettingsTo reads them back, validates them and writes them
 * out. Position and uris each have a checkbox that enables or disables the matching field through
 * updateComponents, and the model only sends those values while the box is ticked.
 */
package com.bratavan.nodes.spotify.v1.operation.addtrackstoplaylist;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AddTracksToPlaylistNodeDialog extends NodeDialogPane {
    /**
     * Scratch copy of the settings. loadSettingsFrom fills it before copying into the widgets, and
     * saveSettingsTo overwrites every field from the widgets before validating, so no value
     * carries over between the two calls.
     */
    private final AddTracksToPlaylistNodeSettings nodeSettings = new AddTracksToPlaylistNodeSettings();

    private JTextField playlistId;
    private JSpinner position;
    private JCheckBox positionEnabled;
    private JTextField uris;
    private JCheckBox urisEnabled;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    AddTracksToPlaylistNodeDialog() {
        final Component panel = createOptionsPanel();
        addTab("Options", panel);
    }

    /**
     * Every row uses three grid columns: an east-anchored label with no stretch, a middle cell,
     * and a field with weightx 1.0 that takes all extra width. The middle cell holds either an
     * enable checkbox or an empty JLabel placeholder, which keeps the columns aligned. Each row
     * resets gridx, weightx, fill and anchor because one GridBagConstraints object is shared and
     * changed across all rows.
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
        final LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton positionLabel = new LabelButton("Position:");
        panel.add(positionLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        positionEnabled = new JCheckBox();
        positionEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox. setSelected fires no ActionListener, so
        // updateComponents is called explicitly here.
        positionLabel.addActionListener(e -> {
            positionEnabled.setSelected(!positionEnabled.isSelected());
            updateComponents();
        });
        panel.add(positionEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum from the settings are null, which SpinnerNumberModel treats as
        // no limit. The spinner starts at the settings default of 0 and steps by 1.
        position =
            new JSpinner(new SpinnerNumberModel(AddTracksToPlaylistNodeSettings.POSITION_DEFAULT_VALUE,
                AddTracksToPlaylistNodeSettings.POSITION_MINIMUM_VALUE,
                AddTracksToPlaylistNodeSettings.POSITION_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(position, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton urisLabel = new LabelButton("Uris:");
        panel.add(urisLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        urisEnabled = new JCheckBox();
        urisEnabled.addActionListener(e -> updateComponents());
        urisLabel.addActionListener(e -> {
            urisEnabled.setSelected(!urisEnabled.isSelected());
            updateComponents();
        });
        panel.add(urisEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        uris = new JTextField(30);
        panel.add(uris, constraints);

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
        // The body is edited as JSON with code folding. Its text is read and written through
        // body.getTextArea() in saveSettingsTo and loadSettingsFrom.
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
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
        // The combo box holds the mapper objects themselves, in MAPPERS order, and the custom
        // renderer decides how each one is displayed.
        resultFormat = new JComboBox<>(AddTracksToPlaylistNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Disabling a field does not clear it, so its current value is still saved along with the
     * unticked checkbox.
     */
    private void updateComponents() {
        position.setEnabled(positionEnabled.isSelected());
        uris.setEnabled(urisEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings and validates before writing. An empty playlist id or
     * a body that fails the JSON schema throws InvalidSettingsException before anything reaches
     * the NodeSettingsWO.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.position((int) position.getValue());
        nodeSettings.positionEnabled(positionEnabled.isSelected());
        nodeSettings.uris(uris.getText());
        nodeSettings.urisEnabled(urisEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        // Only the selected mapper's identifier string is persisted, not the mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        playlistId.setText(nodeSettings.playlistId());
        position.setValue(nodeSettings.position());
        positionEnabled.setSelected(nodeSettings.positionEnabled());
        uris.setText(nodeSettings.uris());
        urisEnabled.setSelected(nodeSettings.urisEnabled());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper looks up the mapper in MAPPERS by the stored identifier and throws if
        // none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected on the checkboxes above fires no action events. Without this
        // call, the fields' enabled state would not follow the loaded checkbox values.
        updateComponents();
    }
}
