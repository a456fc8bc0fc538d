/*
 * Builds the Options tab of a KNIME node dialog for editing a user id, a JSON body and a result
 * format, and moves those values between the Swing widgets and an UpdateUserNodeSettings object.
 * The constructor lays out three GridBagLayout rows once. loadSettingsFrom first fills the
 * settings object from the stored node settings and then pushes its values into the widgets.
 * saveSettingsTo goes the other way: it reads the widgets into the same object, validates it and
 * only then serialises it, so that object is the one piece of state both directions share.
 */
package com.bratavan.nodes.runner.operation.updateuser;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class UpdateUserNodeDialog extends NodeDialogPane {

    /**
     * One settings object backs the dialog: loading fills it before the widgets read from it, and
     * saving writes widget values into it before validation and serialisation.
     */
    private final UpdateUserNodeSettings nodeSettings = new UpdateUserNodeSettings();

    private JTextField userId;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    UpdateUserNodeDialog() {
        // The form is built in the constructor, so every widget field is assigned before either
        // settings method can use it.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        // Each row follows one pattern: column 0 holds a right-aligned label with weightx 0,
        // column 1 a placeholder, and column 2 the input with weightx 1 and horizontal fill, so
        // only the input column absorbs extra width.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton userIdLabel = new LabelButton("User Id:");
        panel.add(userIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied so the input lands in column 2, giving the same
        // grid shape as layouts where that column holds a control.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        userId = new JTextField(30);
        panel.add(userId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        // JSON highlighting and folding only aid editing; the text is saved exactly as typed
        // through getText.
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // The preferred size gives the editor a 400 by 300 area; no row sets weighty, so it does
        // not grow taller than that.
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
        // The combo holds the ResponseMapper objects from MAPPERS, and the renderer controls how
        // each one is displayed.
        resultFormat = new JComboBox<>(UpdateUserNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.userId(userId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the selected mapper's identifier is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so if it throws InvalidSettingsException the
        // target settings are left untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        userId.setText(nodeSettings.userId());
        body.getTextArea().setText(nodeSettings.body());
        // A non-editable JComboBox ignores items not in its list, so the selection only changes
        // when the returned mapper equals an entry of MAPPERS; otherwise the previous choice
        // stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
