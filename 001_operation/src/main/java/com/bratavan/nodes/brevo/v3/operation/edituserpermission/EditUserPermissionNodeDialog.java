/*
 * Builds the node's single "Options" tab, which has a JSON-highlighting editor for the request
 * body and a combo box of the response mappers offered by the settings class. On load, stored
 * settings are read into a private settings object and then pushed into the two controls. On save,
 * the controls are copied back into that object, which is validated and then written out. The
 * dialog keeps no state besides the controls and this settings object, and all values pass through
 * it in both directions.
 */
package com.bratavan.nodes.brevo.v3.operation.edituserpermission;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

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
 * <code>NodeDialog</code> for the "EditUserPermission" Node.
 */
class EditUserPermissionNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings, separate from the model's own instance; it is filled from
     * stored settings before display and from the controls before saving.
     */
    private final EditUserPermissionNodeSettings nodeSettings = new EditUserPermissionNodeSettings();

    /**
     * The scroll pane is kept rather than the text area, and the editor text is reached through
     * getTextArea() on save and load.
     */
    private RTextScrollPane body;

    /**
     * The items are the MAPPERS instances themselves, so a selection made with an object from
     * getResponseMapper finds its matching entry.
     */
    private JComboBox<ResponseMapper> resultFormat;

    EditUserPermissionNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on a three-column grid: a right-aligned label in column 0, an empty spacer
     * in column 1 and a stretching control in column 2. The constraints object c is reused, so
     * each row resets gridx, weightx, fill and anchor before adding anything.
     */
    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so that both rows keep the same column
        // structure.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Only horizontal fill is set, so this preferred size is what gives the editor its
        // 300-pixel height.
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
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Uses the same static array that the settings lookup searches, so every selectable item
        // is an element of MAPPERS.
        resultFormat = new JComboBox<>(EditUserPermissionNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies the controls into the settings first, then validates, then writes; if validation
        // throws, nothing is written to settings.
        nodeSettings.body(body.getTextArea().getText());
        // The cast holds because the combo box is built only from ResponseMapper items.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Throws InvalidSettingsException if there are invalid settings.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper returns an element of MAPPERS, and the combo box holds those same
        // instances. If the stored identifier matches no mapper, orElseThrow raises
        // NoSuchElementException before any selection is made.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
